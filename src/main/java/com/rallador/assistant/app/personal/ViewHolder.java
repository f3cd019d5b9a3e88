package com.rallador.assistant.app.personal;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds a title label and an image for one list row.
 */
class ViewHolder {
    public TextView title;
    public ImageView  image;
}
