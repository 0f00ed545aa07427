/*
 * The start command's runner (README, "Start"): starts the stand-in servers and launches the app
 * under Robolectric as a device does, then prints the app's log and what the user sees.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltanix.mosdk.ui.MOActivity;
import com.elririx.bbysen.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppHarness {
    @Test
    public void start() {
        launch();
        System.out.println("== the user sees ==");
        Intent intent = shadowOf(app).peekNextStartedActivity();
        if (intent == null || !MOActivity.class.getName().equals(intent.getComponent().getClassName())) {
            System.out.println("the game page, no SDK screen");
            return;
        }
        MOActivity activity = next(MOActivity.class);
        System.out.println(activity.getCase() + ": " + activity.getForm().getClass().getSimpleName());
        print(activity.getForm().getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent);
        }
    }
}
