package ru.quabenix.financialarchitect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.quabenix.financialarchitect.ui.Screens;

/**
 * Starts the app as Android does (Robolectric is the host) and prints what the screen shows: the
 * toolbar title and the texts of the visible views. Not a test; run it with
 * {@code mvn test -Dtest=StartApp}. With {@code -Dstart.databases=DIR} the files of DIR are put
 * into the app's databases directory first, so the app starts on that data.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String databases = System.getProperty("start.databases");
        if (databases != null) {
            File target = RuntimeEnvironment.getApplication().getDatabasePath("x").getParentFile();
            target.mkdirs();
            for (File file : new File(databases).listFiles()) {
                Files.copy(file.toPath(), new File(target, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Activity activity = AndroidHost.launch();
        // lets the screen's background loading finish
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        System.out.println("== " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        System.out.print(Screens.shown(activity));
    }
}
