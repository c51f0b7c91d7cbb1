/*
 * Shows an AlertDialog with a text box, optionally prefilled, and passes valid text to
 * OnPostedSetListener.onSet before dismissing. The send button gets its own click handler in place
 * of the builder's, which would otherwise close the dialog on every press. Cancel keeps the
 * default and closes without a callback.
 */
package com.valtenex.smoke.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.valtenex.smoke.R;

/**
 * The edit box of a new post or a reply. An empty or over-long post is refused and the dialog stays.
 */
public class BoardDialog {
    public static final int MAX_LENGTH = 140;

    private Context context;
    private OnPostedSetListener listener;

    public interface OnPostedSetListener {
        public void onSet(String content);
    }

    public BoardDialog(Context context, OnPostedSetListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void show(String text) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_board, null);
        final EditText postText = (EditText) view.findViewById(R.id.post_text);
        postText.setText(text);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        builder.setPositiveButton(R.string.send, null);
        builder.setNegativeButton(R.string.cancel, null);
        final AlertDialog dialog = builder.show();
        // Set after show so that a refused post leaves the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = postText.getText().toString();
                // Whitespace-only text counts as empty, but the length check uses the untrimmed
                // text, so spaces around a 140-character post make it too long. For example, 141
                // characters is refused.
                if (content.trim().isEmpty() || content.length() > MAX_LENGTH) {
                    Toast.makeText(context, context.getString(R.string.validate_post_length, MAX_LENGTH),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // onSet receives the text untrimmed.
                    listener.onSet(content);
                    dialog.dismiss();
                }
            }
        });
    }
}
