/*
 * Checks the sale calculator, where a price and two percentage wheels give the saving and the
 * final price. Both wheels are set by scrolling them to rest, then the price is typed, and both
 * results are read from their text views. Each case row serves as the failure message. The back
 * end is started so the app can launch, and it is stopped in finally.
 */
package com.pritalia.ui.fragment.assistant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.standin.MallBackend;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.component.MagneticListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AssistantFragmentTest {

    @Test
    public void aPriceAndTwoSuccessiveDiscountsGiveTheSavingAndTheFinalPrice() throws Exception {
        MallBackend backend = AppHost.startBackend();
        try {
            ContainerActivity activity = AppHost.launch();
            AppHost.openMenu(activity, "saleCalculator");
            assertEquals(AssistantFragment.class, activity.getCurrentFragment().getClass());

            // price, first wheel %, second wheel %, saving, final price: the second discount
            // applies to what the first leaves; whole amounts show no decimals
            List<String[]> cases = Arrays.asList(
                    new String[]{"100", "0", "0", "0", "100"},
                    new String[]{"100", "50", "20", "-60", "40"},
                    new String[]{"19.99", "50", "20", "-11,99", "8,00"},
                    new String[]{"80", "0", "25", "-20", "60"},
                    new String[]{"80", "100", "25", "-80", "0"},
                    new String[]{"", "30", "25", "0", "0"},
                    new String[]{"12.5", "30", "0", "-3,75", "8,75"});
            // Worked case: 19.99 less 50% is 9.995, and less 20% of that is 7.996, shown as 8,00.
            // The saving of 11.994 shows as -11,99, and an empty price gives 0 for both.
            for (String[] c : cases) {
                // The price is typed last and read without idling, so the results must follow the
                // typed text at once, with both wheels already in place.
                turn(activity, R.id.valuewheel1, Integer.parseInt(c[1]));
                turn(activity, R.id.valuewheel2, Integer.parseInt(c[2]));
                ((EditText) activity.findViewById(R.id.summ)).setText(c[0]);
                String label = Arrays.toString(c);
                assertEquals(label, c[3], text(activity, R.id.cuttextView));
                assertEquals(label, c[4], text(activity, R.id.resultTextView));
            }
            assertEquals(activity.getString(R.string.label_currency), text(activity, R.id.textView9));
        } finally {
            AppHost.stop(backend);
        }
    }

    /** Scrolls the wheel until the row of that percentage rests in its middle. */
    private static void turn(ContainerActivity activity, int wheelId, int percent) {
        MagneticListView wheel = (MagneticListView) activity.findViewById(wheelId);
        // Rows go in steps of 5%, so the row index is percent / 5; for example, 25% is row 5.
        wheel.setSelection(percent / 5);
        // The next frames lay it out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Reporting the idle scroll state is what a finished scroll does. The wheel's value
        // follows the row it comes to rest on.
        wheel.onScrollStateChanged(wheel, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(ContainerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
