/*
 * Callback that passes the name of a chosen category.
 */
package com.tcs.agilebiz.callbacks;

public interface OnCategorySelectedListener
{
    public void onCategorySelected(String categoryName);
}
