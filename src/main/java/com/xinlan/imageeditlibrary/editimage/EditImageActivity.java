// Stand-in for a missing part of the image editor library (com.xinlan.imageeditlibrary), which no
// registry here serves: the editor screen. It is the smallest working editor built from the
// library's pieces in this tree: the picked image (extra "file_path") is shown, the colour panel
// (and its colour picker) sets the brush colour for drawing on it, the sticker panel places
// stickers that can be dragged, and Save writes the result as PNG
// to the "extra_output" path and opens SaveImageActivity on it.
package com.xinlan.imageeditlibrary.editimage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.xinlan.imageeditlibrary.editimage.adapter.ColorPanelAdapter;
import com.xinlan.imageeditlibrary.editimage.colorpicker.ColorPickerDialog;
import com.xinlan.imageeditlibrary.editimage.colorpicker.OnColorSelectedListener;
import com.xinlan.imageeditlibrary.editimage.fragment.StickerFragment;
import com.xinlan.imageeditlibrary.editimage.utils.Analytics;
import com.xinlan.imageeditlibrary.editimage.utils.DisplayUtils;
import com.xinlan.imageeditlibrary.utils.ContextHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class EditImageActivity extends AppCompatActivity implements OnColorSelectedListener {

    /**
     * Read once in onCreate; a missing FILE_PATH closes the screen at once, while a missing
     * EXTRA_OUTPUT only blocks saving.
     */
    public static final String FILE_PATH = "file_path";
    public static final String EXTRA_OUTPUT = "extra_output";
    /**
     * Prefix that marks a sticker path as an asset; the rest of the path is the asset name passed
     * to AssetManager.open.
     */
    private static final String ASSET_URI = "file:///android_asset/";
    /**
     * Upper bound that decode uses to choose a power-of-two sample size.
     */
    private static final int MAX_SIDE = 2048;
    /**
     * The first colour is the starting brush colour.
     */
    private static final int[] PANEL_COLORS = {Color.BLACK, Color.WHITE, Color.RED, Color.YELLOW,
            Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA};

    private String filePath;
    private String outputPath;
    private EditView editView;
    private FrameLayout stickerPanel;
    /**
     * Set while a save runs in the background, so repeated taps on Save do not start a second
     * write.
     */
    private boolean saving;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContextHolder.setContext(this);
        filePath = getIntent().getStringExtra(FILE_PATH);
        outputPath = getIntent().getStringExtra(EXTRA_OUTPUT);
        // A null path or an undecodable file leaves source null, and the screen closes with a
        // toast.
        Bitmap source = filePath == null ? null : decode(filePath);
        if (source == null) {
            Toast.makeText(this, "Could not open the image", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        editView = new EditView(this, source);
        editView.setBrushColor(PANEL_COLORS[0]);
        // Weight 1 with zero height gives the edit view all the height left after the fixed panels
        // and the button bar.
        root.addView(editView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        RecyclerView colorPanel = new RecyclerView(this);
        colorPanel.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        colorPanel.setAdapter(new ColorPanelAdapter(PANEL_COLORS, new ColorPanelAdapter.OnColorClickListener() {
            @Override
            public void onMoreClick(int position) {
                new ColorPickerDialog().show(getSupportFragmentManager(), "color_picker");
            }

            @Override
            public void onColorPicked(int position, int pickedColor) {
                onColorSelected(pickedColor);
            }
        }));
        root.addView(colorPanel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.dpToPx(this, 48)));

        stickerPanel = new FrameLayout(this);
        // A generated id lets the fragment manager use the panel as the container for
        // StickerFragment and find it there later.
        stickerPanel.setId(View.generateViewId());
        stickerPanel.setVisibility(View.GONE);
        root.addView(stickerPanel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.dpToPx(this, 240)));

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        addButton(buttons, "Stickers", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleStickers();
            }
        });
        addButton(buttons, "Save", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        Analytics.trackEvent("Photo Edit", "Editor", "Opened");
    }

    private void addButton(LinearLayout bar, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        bar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }

    private void toggleStickers() {
        // The fragment is added on the first open only; later taps just show or hide the panel.
        if (getSupportFragmentManager().findFragmentById(stickerPanel.getId()) == null) {
            getSupportFragmentManager().beginTransaction().add(stickerPanel.getId(), new StickerFragment()).commit();
        }
        stickerPanel.setVisibility(stickerPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /** The brush colour, from the colour panel or the colour picker. */
    @Override
    public void onColorSelected(int color) {
        // Affects only strokes started later, because each finished stroke keeps its own paint.
        editView.setBrushColor(color);
    }

    /** Places the sticker at path (a file path or an asset URI) in the middle of the image. */
    public void addSticker(String path) {
        Bitmap sticker = null;
        try {
            // Asset URIs are opened through the AssetManager; anything else is read as a plain
            // file path.
            if (path.startsWith(ASSET_URI)) {
                InputStream in = getAssets().open(path.substring(ASSET_URI.length()));
                try {
                    sticker = BitmapFactory.decodeStream(in);
                } finally {
                    // Closed in finally, so the stream is released even when decoding throws.
                    in.close();
                }
            } else {
                sticker = BitmapFactory.decodeFile(path);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A sticker that fails to decode is dropped without a message, and the panel stays open.
        if (sticker != null) {
            editView.addSticker(sticker);
            // The panel closes once a sticker has been placed on the image.
            stickerPanel.setVisibility(View.GONE);
        }
    }

    /** Decodes the picked image, sampled down so that neither side exceeds MAX_SIDE much. */
    private static Bitmap decode(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // The first pass reads only the image size, without allocating pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        // A file that is not a decodable image reports no size, so decode returns null.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Example: a 5000 px side gives 5000/2 = 2500 >= 2048, so the sample size becomes 2; then
        // 5000/4 = 1250 < 2048 stops the loop, and the image decodes at 2500 px.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    private void save() {
        if (saving) {
            return;
        }
        // Without EXTRA_OUTPUT there is no target file, so Save only shows a toast.
        if (outputPath == null) {
            Toast.makeText(this, "No place to save the image", Toast.LENGTH_SHORT).show();
            return;
        }
        saving = true;
        // The bitmap is rendered on the main thread from the current edits, so the worker thread
        // only compresses and writes a finished bitmap.
        final Bitmap result = editView.render();
        final String target = outputPath;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // PNG compression and file I/O run off the main thread.
                final boolean written = write(result, target);
                // Returns to the UI thread to clear the flag, show a toast or start the next
                // screen.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared on both outcomes, so a failed save can be retried.
                        saving = false;
                        if (!written) {
                            Toast.makeText(EditImageActivity.this, "Could not save the image", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Analytics.trackEvent("Photo Edit", "Editor", "Saved");
                        Intent intent = new Intent(EditImageActivity.this, SaveImageActivity.class);
                        intent.putExtra("path", target);
                        startActivity(intent);
                        // The editor closes once SaveImageActivity has been started with the
                        // written path.
                        finish();
                    }
                });
            }
        }).start();
    }

    static boolean write(Bitmap bitmap, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        // Missing parent folders are created first; if that fails, nothing is written.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument does not change the output; the method
            // returns the result of compress.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // The stream is closed on every path; a failure to close is only logged.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows the image fitted to the view and keeps the edits in the image's own coordinates:
     * strokes drawn with a finger and stickers dragged with a finger.
     */
    static class EditView extends View {
        private final Bitmap source;
        /**
         * Strokes and stickers in the order they were added, which is the drawing order and,
         * reversed, the hit-test order; only Stroke and Sticker objects are ever added.
         */
        private final List<Object> edits = new ArrayList<>();
        /**
         * toView maps image coordinates into the view; toImage is its inverse and turns touches
         * into image coordinates.
         */
        private final Matrix toView = new Matrix();
        private final Matrix toImage = new Matrix();
        private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        /**
         * The brush width in view pixels; each stroke converts it to image units when it starts.
         */
        private final float brushWidthPx;
        private int brushColor;
        private Stroke currentStroke;
        /**
         * The sticker being dragged, or null while drawing; set on down and cleared on up or
         * cancel.
         */
        private Sticker dragged;
        /**
         * The previous touch point in image coordinates, used for the drag offset.
         */
        private float lastX, lastY;

        static class Stroke {
            final Path path = new Path();
            /**
             * Each stroke owns its paint, so its colour and width are fixed when it starts.
             */
            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }

        static class Sticker {
            final Bitmap bitmap;
            /**
             * In image coordinates; moved in place while the sticker is dragged.
             */
            final RectF bounds;

            Sticker(Bitmap bitmap, RectF bounds) {
                this.bitmap = bitmap;
                this.bounds = bounds;
            }
        }

        EditView(Context context, Bitmap source) {
            super(context);
            this.source = source;
            this.brushWidthPx = DisplayUtils.dpToPx(context, 6);
        }

        void setBrushColor(int color) {
            brushColor = color;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Fits the whole image centred in the view, keeping its aspect ratio; recomputed on
            // each size change so touches keep mapping correctly.
            toView.setRectToRect(new RectF(0, 0, source.getWidth(), source.getHeight()),
                    new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
            toView.invert(toImage);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.save();
            // Drawing under toView lets the bitmap and the edits use image coordinates, the same
            // ones render draws with.
            canvas.concat(toView);
            canvas.drawBitmap(source, 0, 0, bitmapPaint);
            drawEdits(canvas);
            canvas.restore();
        }

        private void drawEdits(Canvas canvas) {
            for (Object edit : edits) {
                // Anything that is not a Stroke is cast to Sticker.
                if (edit instanceof Stroke) {
                    canvas.drawPath(((Stroke) edit).path, ((Stroke) edit).paint);
                } else {
                    Sticker sticker = (Sticker) edit;
                    canvas.drawBitmap(sticker.bitmap, null, sticker.bounds, bitmapPaint);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float[] point = {event.getX(), event.getY()};
            // Touches are mapped into image coordinates first, so edits stay in place when the
            // view size changes and render draws them at full size.
            toImage.mapPoints(point);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A touch that lands on a sticker drags it; a touch anywhere else starts a new
                    // stroke.
                    dragged = stickerAt(point[0], point[1]);
                    if (dragged == null) {
                        currentStroke = new Stroke();
                        currentStroke.paint.setColor(brushColor);
                        currentStroke.paint.setStyle(Paint.Style.STROKE);
                        currentStroke.paint.setStrokeCap(Paint.Cap.ROUND);
                        currentStroke.paint.setStrokeJoin(Paint.Join.ROUND);
                        // mapRadius(1) on the inverse gives image units per view pixel, so the
                        // stroke looks brushWidthPx wide on screen; an image shown at half size
                        // gets a brush twice as wide in image pixels.
                        currentStroke.paint.setStrokeWidth(brushWidthPx * toImage.mapRadius(1f));
                        currentStroke.path.moveTo(point[0], point[1]);
                        // Added on down, so the stroke is drawn while the finger moves.
                        edits.add(currentStroke);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (dragged != null) {
                        // Moves by the change since the last event; lastX and lastY are updated
                        // after every event, the down included.
                        dragged.bounds.offset(point[0] - lastX, point[1] - lastY);
                    } else if (currentStroke != null) {
                        currentStroke.path.lineTo(point[0], point[1]);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragged = null;
                    // Ending the gesture clears both, so a move without a preceding down changes
                    // nothing.
                    currentStroke = null;
                    break;
                default:
                    break;
            }
            // Recorded after the switch, so the next move measures from this event.
            lastX = point[0];
            lastY = point[1];
            invalidate();
            return true;
        }

        private Sticker stickerAt(float x, float y) {
            // Searched from the end, so where stickers overlap, the topmost one (drawn last) is
            // picked.
            for (int i = edits.size() - 1; i >= 0; i--) {
                if (edits.get(i) instanceof Sticker && ((Sticker) edits.get(i)).bounds.contains(x, y)) {
                    return (Sticker) edits.get(i);
                }
            }
            return null;
        }

        void addSticker(Bitmap bitmap) {
            // A third of the image's shorter side wide, keeping the sticker's aspect ratio;
            // Math.max guards a zero width. Example: a 1200x900 image and a 200x100 sticker give
            // 300x150, centred at left 450, top 375.
            float width = Math.min(source.getWidth(), source.getHeight()) / 3f;
            float height = width * bitmap.getHeight() / Math.max(1, bitmap.getWidth());
            float left = (source.getWidth() - width) / 2f;
            float top = (source.getHeight() - height) / 2f;
            edits.add(new Sticker(bitmap, new RectF(left, top, left + width, top + height)));
            invalidate();
        }

        /** The image with every edit drawn on it, at the image's own size. */
        Bitmap render() {
            // A mutable ARGB_8888 copy, so the edits are drawn without touching the shown source;
            // its coordinates match the edits', so no matrix is needed.
            Bitmap out = source.copy(Bitmap.Config.ARGB_8888, true);
            drawEdits(new Canvas(out));
            return out;
        }
    }
}
