/*
 * A minimal BaseActivity subclass: it returns layout id 0 and leaves init and onNextClick empty,
 * so it adds no behaviour beyond BaseActivity's onCreate.
 */
package com.aldeza.camera.views;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

public class DemoActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    int getLayoutView() {
        return 0;
    }

    @Override
    public void onNextClick(View view) {

    }

    @Override
    void init() {
    }
}
