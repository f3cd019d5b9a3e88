/*
 * Setters for a pull-to-refresh loading header: labels for the pull, release and refreshing
 * states, last-updated text, typeface and loading drawable.
 */
package com.rallador.assistant.app.widget.pull2refreshlistview;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);

	public void setTextTypeface(Typeface tf);

	public void setLastUpdatedLabel(CharSequence label);

	public void setLoadingDrawable(Drawable drawable);

}
