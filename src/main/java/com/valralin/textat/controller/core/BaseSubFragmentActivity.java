/*
 * Abstract activity base that adds protected title-bar widgets for subclasses to bind.
 */
package com.valralin.textat.controller.core;

import android.widget.Button;
import android.widget.TextView;

public abstract class BaseSubFragmentActivity extends BaseFragmentActivity {
    protected TextView title;
    protected Button titleLeftButton;
    protected Button titleRightButton;
}
