package com.valdelio.ui;

/**
 * Base of the China Unicom top-up screens.
 */
public class UnicomBaseAct extends BaseActivity {
}
