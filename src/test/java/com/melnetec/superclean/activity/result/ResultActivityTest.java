/*
 * Opens ResultActivity through its newIntent factory for each listed result type. For each type it
 * checks that a ResultFragment fills fl_container with that type's title and text. It also checks
 * that type 0, which is not in the list, hides the title and shows a generic text.
 */
package com.melnetec.superclean.activity.result;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import com.melnetec.superclean.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Result 121 (the boost result) is checked at the end of PhoneBoostTest's flow. */
@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    private static ResultActivity open(int type) {
        return Robolectric.buildActivity(ResultActivity.class,
                ResultActivity.newIntent(RuntimeEnvironment.getApplication(), type, true)).setup().get();
    }

    private static String text(ResultActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Job 15: other types show ResultFragment with their title and text; unknown: no title, generic text. */
    @Test
    public void otherTypesShowMatchingText() {
        // The three arrays line up by index: types[i] must show titles[i] and texts[i].
        int[] types = {112, 113, 122, 114};
        String[] titles = {"超强省电", "手机降温", "一键清理", "网络加速"};
        String[] texts = {"省电完成，待机时间已延长", "降温完成，手机温度已降低", "垃圾清理完成", "网络加速完成，信号已增强"};
        for (int i = 0; i < types.length; i++) {
            ResultActivity a = open(types[i]);
            assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof ResultFragment);
            assertEquals(titles[i], text(a, R.id.tv_result_title));
            assertEquals(texts[i], text(a, R.id.tv_result_text));
        }
        // 0 is not among the known types, so it takes the fallback path.
        ResultActivity a = open(0);
        assertEquals(View.GONE, a.findViewById(R.id.tv_result_title).getVisibility());
        assertEquals("优化完成", text(a, R.id.tv_result_text));
    }
}
