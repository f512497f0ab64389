/*
 * Four-digit keypad: ten digit keys and a delete key append to or trim a buffer, and after each
 * press the listener gets the current length, a hint refresh on the first digit and, once four
 * digits are in, the whole code after a 100 ms delay. Input stays disabled from that point until
 * setInputEnabled(true) is called, and the next press then starts a fresh code. Event-bus
 * registration follows the ViewGroup attach and detach-all hooks.
 */
package com.prisario.gallery.view.lock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.event.MainThreadEventBus;

import res.LayoutIds;
import app.ids.ResourceIds;

import security.LockListener;

import app.util.DisplayUtils;

public class NumberLockView extends LinearLayout implements View.OnClickListener {
    private LockListener listener;
    /**
     * Holds the digits typed so far, at most four between presses.
     */
    private final StringBuilder inputBuffer = new StringBuilder();
    private boolean inputEnabled = true;

    public NumberLockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateKeypad();
    }

    private void inflateKeypad() {
        // The layout is chosen once at construction from the current orientation.
        if (DisplayUtils.isLandscape(getContext())) {
            View.inflate(getContext(), LayoutIds.numberLockViewLand, this);
        } else {
            View.inflate(getContext(), LayoutIds.numberLockView, this);
        }
        findViewById(ResourceIds.numberKey0).setOnClickListener(this);
        findViewById(ResourceIds.numberKey1).setOnClickListener(this);
        findViewById(ResourceIds.numberKey2).setOnClickListener(this);
        findViewById(ResourceIds.numberKey3).setOnClickListener(this);
        findViewById(ResourceIds.numberKey4).setOnClickListener(this);
        findViewById(ResourceIds.numberKey5).setOnClickListener(this);
        findViewById(ResourceIds.numberKey6).setOnClickListener(this);
        findViewById(ResourceIds.numberKey7).setOnClickListener(this);
        findViewById(ResourceIds.numberKey8).setOnClickListener(this);
        findViewById(ResourceIds.numberKey9).setOnClickListener(this);
        findViewById(ResourceIds.numberKeyDelete).setOnClickListener(this);
    }

    protected void attachViewToParent(View child, int index, ViewGroup.LayoutParams params) {
        // Registers each time a child is attached through this hook; unregistering happens in
        // detachAllViewsFromParent.
        MainThreadEventBus.getInstance().register(this);
        super.attachViewToParent(child, index, params);
    }

    public void clearInput() {
        // Empties the buffer without touching the enabled flag.
        StringBuilder builder = inputBuffer;
        builder.delete(0, builder.length());
    }

    public void setInputEnabled(boolean enabled) {
        inputEnabled = enabled;
    }

    protected void detachAllViewsFromParent() {
        MainThreadEventBus.getInstance().unregister(this);
        super.detachAllViewsFromParent();
    }

    public void setListener(LockListener lockListener) {
        listener = lockListener;
    }

    public void onClick(View view) {
        // Presses are ignored while disabled, as during the shake animation or a countdown.
        if (inputEnabled) {
            // A completed code is discarded on the next press: once 1234 has been entered and
            // input re-enabled, pressing 5 leaves just 5.
            if (inputBuffer.length() >= 4) {
                StringBuilder builder = inputBuffer;
                builder.delete(0, builder.length());
            }
            int id = view.getId();
            if (id == ResourceIds.numberKey0) {
                inputBuffer.append("0");
            } else if (id == ResourceIds.numberKey1) {
                inputBuffer.append("1");
            } else if (id == ResourceIds.numberKey2) {
                inputBuffer.append("2");
            } else if (id == ResourceIds.numberKey3) {
                inputBuffer.append("3");
            } else if (id == ResourceIds.numberKey4) {
                inputBuffer.append("4");
            } else if (id == ResourceIds.numberKey5) {
                inputBuffer.append("5");
            } else if (id == ResourceIds.numberKey6) {
                inputBuffer.append("6");
            } else if (id == ResourceIds.numberKey7) {
                inputBuffer.append("7");
            } else if (id == ResourceIds.numberKey8) {
                inputBuffer.append("8");
            } else if (id == ResourceIds.numberKey9) {
                inputBuffer.append("9");
            } else if (id == ResourceIds.numberKeyDelete) {
                // Delete on an empty buffer changes nothing, but the length 0 is still reported.
                if (inputBuffer.length() >= 1) {
                    StringBuilder builder = inputBuffer;
                    builder.deleteCharAt(builder.length() - 1);
                }
            }
            if (listener != null) {
                if (inputBuffer.length() <= 4) {
                    listener.onPasswordChanged(inputBuffer.length());
                    // The first digit also lets the listener restore its hint after an error.
                    if (inputBuffer.length() == 1) {
                        listener.updateHint();
                    }
                    // Four digits complete the input; report it after a short delay
                    if (inputBuffer.length() == 4) {
                        // Input is blocked before the delayed report so the buffer still holds the
                        // four digits when the lambda reads it 100 ms later.
                        inputEnabled = false;
                        postDelayed(() -> listener.onPasswordEntered(inputBuffer.toString()), 100L);
                    }
                } else {
                    StringBuilder builder = inputBuffer;
                    builder.delete(0, builder.length());
                }
            }
        }
    }
}
