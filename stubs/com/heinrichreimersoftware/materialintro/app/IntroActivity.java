// Stand-in for material-intro's IntroActivity (not served): shows the added slides one at a time,
// with back and next buttons; next on the last slide finishes.
package com.heinrichreimersoftware.materialintro.app;

import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.heinrichreimersoftware.materialintro.slide.SimpleSlide;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws each slide as plain text on its background colour with text buttons; the library's swiping
 * pager, titles and images are not drawn.
 */
public class IntroActivity extends AppCompatActivity {
    public static final int BUTTON_BACK_FUNCTION_SKIP = 2;
    public static final int BUTTON_BACK_FUNCTION_BACK = 1;

    private final List<SimpleSlide> slides = new ArrayList<>();
    private int position;
    private int buttonBackFunction = BUTTON_BACK_FUNCTION_SKIP;
    private LinearLayout page;
    private TextView description;
    private Button back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        description = new TextView(this);
        description.setTextSize(20);
        description.setGravity(Gravity.CENTER);
        back = new Button(this);
        Button next = new Button(this);
        next.setText(">");
        back.setOnClickListener(v -> {
            if (buttonBackFunction == BUTTON_BACK_FUNCTION_SKIP) finish(); else previousSlide();
        });
        next.setOnClickListener(v -> nextSlide());
        page.addView(description);
        page.addView(back);
        page.addView(next);
        setContentView(page);
    }

    @Override
    protected void onStart() {
        super.onStart();
        show();
    }

    public boolean addSlide(SimpleSlide slide) {
        boolean added = slides.add(slide);
        if (page != null) show();
        return added;
    }

    public void setFullscreen(boolean fullscreen) {
        if (fullscreen) getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void setButtonBackFunction(int function) {
        buttonBackFunction = function;
        if (page != null) show();
    }

    public void nextSlide() {
        if (position + 1 >= slides.size()) finish(); else { position++; show(); }
    }

    public void previousSlide() {
        if (position > 0) { position--; show(); }
    }

    private void show() {
        if (slides.isEmpty()) return;
        SimpleSlide slide = slides.get(position);
        description.setText(slide.description);
        page.setBackgroundColor(ContextCompat.getColor(this, slide.background));
        back.setText(buttonBackFunction == BUTTON_BACK_FUNCTION_SKIP ? "Skip" : "<");
        back.setEnabled(buttonBackFunction == BUTTON_BACK_FUNCTION_SKIP || position > 0);
    }
}
