// Stand-in for the maker's common library (not served by any registry): the base fragment.
package com.common.android.library_common.fragment.tab;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/** Base fragment: inflates and binds its content, and can listen on the EventBus. */
public class FG_Tab extends Fragment {

    private Unbinder unbinder;
    private boolean eventBusEnabled;

    /** Inflates layoutRes for container without attaching it. */
    public View inflateLayout(int layoutRes, ViewGroup container) {
        return getLayoutInflater().inflate(layoutRes, container, false);
    }

    /** Binds this fragment's views on content and returns it; the title is not shown. */
    public View setupContentView(View content, String title) {
        unbinder = ButterKnife.bind(this, content);
        return content;
    }

    /** Registers this fragment on the default EventBus, or unregisters it. */
    public void setEventBusEnabled(boolean enabled) {
        EventBus bus = EventBus.getDefault();
        if (enabled && !bus.isRegistered(this)) {
            bus.register(this);
        } else if (!enabled && bus.isRegistered(this)) {
            bus.unregister(this);
        }
        eventBusEnabled = enabled;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (eventBusEnabled) {
            setEventBusEnabled(false);
        }
    }
}
