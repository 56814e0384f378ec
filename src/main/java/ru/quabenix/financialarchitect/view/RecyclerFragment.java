package ru.quabenix.financialarchitect.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ru.quabenix.financialarchitect.R;

/**
 * Фрагмент, который содержит в себе ресайклер с возможностью добавления
 * верхнего и нижнего колонтитула.
 */
@SuppressWarnings("unused")
public class RecyclerFragment extends Fragment {
 	/** Ресайклер */
	protected RecyclerView recyclerView;
 	/** Контейнер верхнего колонтитула */
	protected LinearLayout headerContainer;
 	/** Контейнер нижнего колонтитула */
	protected LinearLayout footerContainer;

	/**
	 * Создание представления фрагмента.
	 *
	 * @param inflater - класс для создания объектов View для данного
	 *                                                       фрагмента
	 * @param container - родительский контейнер представления
	 * @param savedInstanceState - сохранённое состояние
	 * @return объект View, представляющий пользовательский интерфейс фрагмента.
	 */
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
												 @Nullable Bundle savedInstanceState) {
		// The containers and the recycler are set only here, so addHeader, addFooter, addDivider
		// and getRecyclerView need the view to exist first.
		View view = inflater.inflate(R.layout.recycler_fragment, container, false);
		recyclerView = view.findViewById(R.id.recycler_view);
		headerContainer = view.findViewById(R.id.headers);
		footerContainer = view.findViewById(R.id.footers);
		return view;
	}

	/**
	 * Добавление к фрагменту нижнего колонтитула
	 *
	 * @param footer нижний колонтитул
	 */
	public void addFooter(View footer) {
		// LinearLayout.addView appends, so footers stack in the order they are added.
		footerContainer.addView(footer);
	}

	/**
	 * Добавление к фрагменту верхнего колонтитула
	 *
	 * @param header верхний колонтитул
	 */
	public void addHeader(View header) {
		headerContainer.addView(header);
	}

	public RecyclerView getRecyclerView() {
		return recyclerView;
	}

	/**
	 * Добавление Drawable в качестве разделителя между элементами списка
	 *
	 * @param divider drawable, который будет использоваться как разделительный элемент.
	 */
	public void addDivider(Drawable divider) {
		// The value passed as orientation comes from getOrientation on a fresh LinearLayoutManager built on
		// getActivity(), not from the manager the recycler uses.
		DividerItemDecoration decor = new DividerItemDecoration(recyclerView.getContext(),
				new LinearLayoutManager(getActivity()).getOrientation());
		decor.setDrawable(divider);
		recyclerView.addItemDecoration(decor);
	}
}
