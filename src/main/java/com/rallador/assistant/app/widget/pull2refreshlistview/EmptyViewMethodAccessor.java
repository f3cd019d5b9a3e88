/*
 * Declares public and internal setters for a view's empty-state view.
 */
package com.rallador.assistant.app.widget.pull2refreshlistview;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyView(View emptyView);

	public void setEmptyViewInternal(View emptyView);

}
