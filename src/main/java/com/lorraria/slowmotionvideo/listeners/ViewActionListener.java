/*
 * A callback for an action on a list item view, given its position and whether the press was long.
 */
package com.lorraria.slowmotionvideo.listeners;

import android.view.View;

public interface ViewActionListener {
    void onViewAction(View view, int position, boolean longClick);

}
