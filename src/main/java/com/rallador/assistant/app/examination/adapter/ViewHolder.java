/*
 * Holds a single TextView field, tvIcon, and has no behaviour of its own.
 */
package com.rallador.assistant.app.examination.adapter;

import android.widget.TextView;

class ViewHolder{
    public TextView tvIcon;
}
