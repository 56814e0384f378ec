package ru.quabenix.financialarchitect.newcore.modules.auth.ui;

import android.os.Bundle;
import android.view.MenuItem;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.ui.BaseActivity;

/**
 * Окно авторизации: закладки входа и регистрации ({@link ChooserFragment}). Дополнительные данные
 * интента (например, "changeOrder") передаются закладкам как аргументы. Формы входа и регистрации
 * ставят RESULT_OK и закрывают окно после успешной авторизации.
 */
public class AuthActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_container);
    // After a restart the fragment manager restores the chooser itself.
    if (savedInstanceState == null) {
      ChooserFragment fragment = ChooserFragment.newInstance();
      fragment.setArguments(getIntent().getExtras());
      replaceFragment(fragment);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The toolbar's up button closes the window without a result.
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
