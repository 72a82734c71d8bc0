/*
 * Handles ACTION_SEND shares: it shows a subject, the shared text or link and an image preview,
 * then on submit stores one entry under "ShareExtension" in the default SharedPreferences. For
 * text shares, onCreate takes the subject and link, and gets the image either by downloading the
 * link with ImageDownloadTask when its extension maps to an image type, or from a screenshot
 * stream extra. Image shares read EXTRA_STREAM. loadBitmap and encodeImage both open the data
 * through openSharedStream, and scaleBitmap shrinks previews to a fraction of the screen width.
 * onCreate fills subject, url and imgSrc, the submit button fills editedText, and addKeywords
 * reads all four.
 */
package com.liu.vogueall;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends Activity {
    public EditText input;

    /**
     * Placeholder sizes that onCreate overwrites with the real display metrics before any preview
     * is scaled.
     */
    public int screenWidth = 150;
    public int screenHeight = 150;
    /**
     * Fraction of screen width used for previews: on a 1080-pixel-wide screen, round(1080 * 0.4)
     * gives a 432-pixel-wide bitmap.
     */
    public double scale = 0.4;
    public ImageView preview;
    public String editedText = "";
    /**
     * Holds either the remote image link or a data:image/png;base64 URI, and stays null when the
     * share carries no image.
     */
    public String imgSrc = null;
    public String subject = null;
    public String url = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        this.input = findViewById(R.id.edit);
        this.input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The hint is cleared on first focus and is not restored when focus leaves.
                if (hasFocus) {
                    input.setHint("");
                }
            }
        });

        this.input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Hide the keyboard when the "enter" key is pressed
                if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Only a key event carrying ENTER hides the keyboard and is consumed; editor
                    // actions with no event, such as a Done button, return false so default
                    // handling still runs.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    return true;
                }

                return false;
            }
        });
        Button submitBtn = findViewById(R.id.submit);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is captured before addKeywords, which reads editedText; finish()
                // follows at once, since apply() writes in the background.
                editedText = input.getText().toString();
                addKeywords();
                finish();
            }
        });
        preview = findViewById(R.id.picture);
        TextView subjectLabel = findViewById(R.id.subject);
        TextView urlLabel = findViewById(R.id.url);

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Only ACTION_SEND is handled; any other action leaves the labels, the preview and the
        // fields at their defaults.
        if (action.equals(Intent.ACTION_SEND)) {
            if (type.startsWith("text/")) {
                this.subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
                // The subject prefers EXTRA_SUBJECT and falls back to EXTRA_TITLE; when both are
                // absent, the label keeps its layout text.
                if (this.subject == null) {
                    this.subject = intent.getStringExtra(Intent.EXTRA_TITLE);
                    if (this.subject != null)
                        subjectLabel.setText(this.subject);
                } else {
                    subjectLabel.setText(this.subject);
                }
                url = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (url != null)
                    urlLabel.setText(url);

                ImageDownloadTask task = new ImageDownloadTask();
                String ext = MimeTypeMap.getFileExtensionFromUrl(url);
                String mime = null;
                if (ext != null && ext != "") {
                    mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                }
                boolean isImgUrl = (mime != null && mime.contains("image"));
                if (isImgUrl) {
                    imgSrc = url;
                    // The download runs on a worker thread and only fills the preview; imgSrc
                    // keeps the link itself, not a data URI.
                    task.execute(imgSrc);
                } else {
                    // The shared stream is opened twice, once for the scaled preview and once for
                    // the encoded copy.
                    Uri imgUri = intent.getParcelableExtra("share_screenshot_as_stream");
                    if (imgUri != null) {
                        Bitmap bitmap = loadBitmap(imgUri);
                        preview.setImageBitmap(bitmap);
                        imgSrc = encodeImage(imgUri);
                    }
                }
            } else if (type.startsWith("image/")) {
                Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (imageUri != null) {
                    this.subject = "Share Image";
                    subjectLabel.setText(this.subject);
                    Bitmap bitmap = loadBitmap(imageUri);
                    preview.setImageBitmap(bitmap);
                    // For image shares, url and imgSrc hold the same data URI, so the stored entry
                    // has no separate link.
                    url = imgSrc = encodeImage(imageUri);
                }
            }
        }
    }

    /**
     * Opens a shared URI for reading, but throws FileNotFoundException for file URIs inside this
     * app's own data directory and for content URIs served by a provider of this same package.
     * Other schemes go straight to the ContentResolver.
     */
    private InputStream openSharedStream(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            String path = uri.getPath();
            if (path == null) {
                throw new FileNotFoundException(uri.toString());
            }
            // Canonical paths resolve ".." and symlinks before the comparison; the separator
            // suffix keeps a sibling such as "/data/user/0/app2" from matching the directory
            // "/data/user/0/app".
            String target = new File(path).getCanonicalPath();
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            if (target.equals(dataDir) || target.startsWith(dataDir + File.separator)) {
                throw new FileNotFoundException(uri.toString());
            }
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            String authority = uri.getAuthority();
            if (authority == null) {
                throw new FileNotFoundException(uri.toString());
            }
            // Drops any user-info prefix, so "5@media" becomes "media"; with no '@', lastIndexOf
            // gives -1 and the whole authority is kept.
            authority = authority.substring(authority.lastIndexOf('@') + 1);
            ProviderInfo info = getPackageManager().resolveContentProvider(authority, 0);
            if (info != null && getPackageName().equals(info.packageName)) {
                throw new FileNotFoundException(uri.toString());
            }
        }
        return getContentResolver().openInputStream(uri);
    }

    public final Bitmap loadBitmap(Uri imgUri) {
        Bitmap bitmap = null;
        try {
            InputStream stream = openSharedStream(imgUri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at full resolution; shrinking happens afterwards in scaleBitmap.
            options.inSampleSize = 1;
            Bitmap decoded = BitmapFactory.decodeStream(stream, null, options);
            stream.close();
            int targetWidth = (int) Math.round(screenWidth * scale);
            // If decoding yields null, scaleBitmap throws; the catch below then leaves the result
            // null, so the preview is cleared.
            bitmap = scaleBitmap(decoded, targetWidth);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public final String encodeImage(Uri imgUri) {
        Bitmap bm;
        try {
            InputStream stream = openSharedStream(imgUri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            bm = BitmapFactory.decodeStream(stream, null, options);
            stream.close();
            if (bm == null) {
                throw new IOException("Cannot decode " + imgUri);
            }
        } catch (Exception e) {
            // Any open or decode failure substitutes the bundled R.drawable.picture, so the caller
            // still receives an image data URI.
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.picture);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect; Base64.DEFAULT also inserts line
        // breaks into the encoded text.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        String encImage = Base64.encodeToString(b, Base64.DEFAULT);
        return "data:image/png;base64," + encImage;
    }

    public final Bitmap scaleBitmap(Bitmap bm, int newWidth) {

        int width = bm.getWidth();
        int height = bm.getHeight();
        // One factor for both axes keeps the aspect ratio: a 2000x1500 bitmap with newWidth 432
        // gives 0.216 and comes out about 432x324.
        float scaleWidth = ((float) newWidth) / width;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleWidth);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false);
        // The source bitmap is recycled, so callers must not touch bm after this call.
        bm.recycle();
        return resizedBitmap;
    }

    public final class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        public final Bitmap doInBackground(String... urls) {
            Bitmap bmp = null;
            try {
                URL imgUrl = new URL(urls[0]);
                InputStream inputStream = (InputStream) imgUrl.getContent();
                bmp = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bmp;
        }

        @Override
        public final void onPostExecute(Bitmap bm) {
            // Runs on the UI thread; a failed download leaves the preview empty.
            if (bm != null) {
                int targetWidth = (int) Math.round(screenWidth * scale);
                bm = scaleBitmap(bm, targetWidth);
                preview.setImageBitmap(bm);
            }
        }
    }

    protected void addKeywords() {
        try {
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObj = new JSONObject();
            // The title joins the typed text and the subject: "nice" with subject "Shoes" gives
            // "nice\nShoes"; without a subject, it is the typed text alone.
            jsonObj.put("title", this.subject != null ? this.editedText + '\n' + this.subject : this.editedText);
            jsonObj.put("url", this.url);
            jsonObj.put("imgSrc", this.imgSrc);
            // The new entry goes first, and earlier entries are appended after it, so the stored
            // list runs newest first.
            jsonArray.put(jsonObj);

            Map<String, ?> keys = sharedPreferences.getAll();
            Object value = keys.get("ShareExtension");
            if (value != null) {
                // Each stored element is turned back into a JSONObject from its text; a malformed
                // stored value throws JSONException, and then nothing is written.
                JSONArray prefixArray = new JSONArray(value.toString());
                for (int i = 0, size = prefixArray.length(); i < size; i++) {
                    jsonArray.put(new JSONObject(prefixArray.get(i).toString()));
                }
            }
            // clear() drops every key in the default preferences file, not only ShareExtension,
            // before the merged list is put back.
            editor.clear();
            editor.putString("ShareExtension", jsonArray.toString());
            editor.apply();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
}
