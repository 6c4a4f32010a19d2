// Part of a small replacement for the NewbieGuide library, written for this app: the overlay of one guide page, a
// dimmed layer with the highlights cut out, the page's layout over it and each relative guide's layout placed
// beside its highlight.
package com.app.hubert.guide.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.RelativeGuide;

import java.util.LinkedHashMap;
import java.util.Map;

@SuppressLint("ViewConstructor")
class GuideLayout extends FrameLayout {
    private final GuidePage page;
    private final Controller controller;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final Map<View, HighLight> relatives = new LinkedHashMap<>();

    GuideLayout(Context context, GuidePage page, Controller controller) {
        super(context);
        this.page = page;
        this.controller = controller;
        setWillNotDraw(false);
        // The dim colour is fixed here, while NewbieGuide lets each page set its own with
        // GuidePage.setBackgroundColor.
        paint.setColor(0xb2000000);
        setOnClickListener(v -> {
            // A click closes the whole guide here, because Controller.show only ever shows the
            // first page; NewbieGuide moves on to the guide's next page, if there is one.
            if (page.isEverywhereCancelable()) controller.remove();
        });
    }

    void inflate() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (page.getLayoutResId() != 0) {
            View view = inflater.inflate(page.getLayoutResId(), this, false);
            addView(view);
            for (int id : page.getClickToDismissIds()) {
                View v = view.findViewById(id);
                if (v != null) v.setOnClickListener(x -> controller.remove());
            }
            if (page.getOnLayoutInflatedListener() != null) page.getOnLayoutInflatedListener().onLayoutInflated(view, controller);
        }
        for (HighLight highLight : page.getHighLights()) {
            RelativeGuide guide = highLight.getRelativeGuide();
            if (guide == null) continue;
            View view = inflater.inflate(guide.getLayout(), this, false);
            addView(view);
            relatives.put(view, highLight);
            guide.onLayoutInflated(view, controller);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (Map.Entry<View, HighLight> e : relatives.entrySet()) {
            View child = e.getKey();
            RectF rect = e.getValue().getRectF(this);
            RelativeGuide guide = e.getValue().getRelativeGuide();
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight(), gap = guide.getPadding();
            float x = rect.left, y = rect.top;
            switch (guide.getGravity()) {
                case Gravity.TOP:
                    y = rect.top - gap - h;
                    break;
                case Gravity.BOTTOM:
                    y = rect.bottom + gap;
                    break;
                case Gravity.LEFT:
                    x = rect.left - gap - w;
                    break;
                case Gravity.RIGHT:
                    x = rect.right + gap;
                    break;
                default:
                    break;
            }
            int l = (int) Math.max(0, Math.min(x, getWidth() - w)), t = (int) Math.max(0, Math.min(y, getHeight() - h));
            child.layout(l, t, l + w, t + h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        for (HighLight highLight : page.getHighLights()) {
            path.addRoundRect(highLight.getRectF(this), highLight.getRound(), highLight.getRound(), Path.Direction.CW);
        }
        canvas.drawPath(path, paint);
    }
}
