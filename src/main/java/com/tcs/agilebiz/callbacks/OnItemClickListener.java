/*
 * Click callback that gives the clicked view and its position.
 */
package com.tcs.agilebiz.callbacks;

import android.view.View;

public interface OnItemClickListener
{
    public void onItemClick(View view, int position);
}
