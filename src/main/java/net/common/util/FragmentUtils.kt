package net.common.util

import androidx.fragment.app.Fragment

class FragmentUtils {

    companion object {
        /**
         * True while the fragment is added and its activity exists and is not finishing.
         */
        fun isAlive(fragment: Fragment): Boolean {
            val activity = fragment.activity
            return fragment.isAdded && activity != null && !activity.isFinishing
        }
    }
}
