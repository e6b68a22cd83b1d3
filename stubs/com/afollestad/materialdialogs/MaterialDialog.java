package com.afollestad.materialdialogs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for material-dialogs' input dialog; the library is not on this machine. A plain dialog
 * with a title, an input field and an OK button that hands the text to the callback. The button
 * is off, and the text takes the error colour, while the text's length is outside the range.
 */
public class MaterialDialog extends AppCompatDialog {

  public interface InputCallback {
    void onInput(MaterialDialog dialog, CharSequence input);
  }

  private final Builder builder;
  private final EditText input;
  private final Button okButton;
  private final int textColor;

  private MaterialDialog(final Builder builder) {
    super(builder.context);
    this.builder = builder;
    setTitle(builder.title);

    input = new EditText(builder.context);
    input.setId(android.R.id.input);
    input.setInputType(builder.inputType);
    input.setHint(builder.hint);
    textColor = input.getCurrentTextColor();

    okButton = new Button(builder.context);
    okButton.setId(android.R.id.button1);
    okButton.setText(android.R.string.ok);
    ViewCompat.setBackgroundTintList(okButton,
        ColorStateList.valueOf(ContextCompat.getColor(builder.context, builder.widgetColor)));
    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
        builder.callback.onInput(MaterialDialog.this, input.getText());
      }
    });

    input.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        checkLength();
      }
    });
    input.setText(builder.prefill);
    checkLength();

    LinearLayout layout = new LinearLayout(builder.context);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.addView(input);
    layout.addView(okButton);
    setContentView(layout);
  }

  private void checkLength() {
    int length = input.length();
    boolean allowed = length >= builder.minLength && length <= builder.maxLength;
    okButton.setEnabled(allowed);
    input.setTextColor(
        allowed ? textColor : ContextCompat.getColor(builder.context, builder.errorColor));
  }

  public static class Builder {

    private final Context context;
    private CharSequence title;
    private int widgetColor;
    private int inputType;
    private int minLength;
    private int maxLength;
    private int errorColor;
    private CharSequence hint;
    private CharSequence prefill;
    private InputCallback callback;

    public Builder(Context context) {
      this.context = context;
    }

    public Builder a(CharSequence title) {
      this.title = title;
      return this;
    }

    /**
     * The colour resource of the dialog's button.
     */
    public Builder b(int widgetColor) {
      this.widgetColor = widgetColor;
      return this;
    }

    public Builder c(int inputType) {
      this.inputType = inputType;
      return this;
    }

    /**
     * The allowed length of the input, and the colour resource of text outside it.
     */
    public Builder b(int minLength, int maxLength, int errorColor) {
      this.minLength = minLength;
      this.maxLength = maxLength;
      this.errorColor = errorColor;
      return this;
    }

    public Builder input(CharSequence hint, CharSequence prefill, InputCallback callback) {
      this.hint = hint;
      this.prefill = prefill;
      this.callback = callback;
      return this;
    }

    public MaterialDialog b() {
      return new MaterialDialog(this);
    }
  }
}
