package utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;

import app.databinding.ProgressDialogBinding;

/**
 * The loading dialog: a progress bar with a message, built on ProgressDialogBinding. getDialog()
 * is null until show() has run.
 */
public final class AppConfig {
    private Dialog dialog;

    public void show(Context context, String msg) {
        ProgressDialogBinding binding = ProgressDialogBinding.inflate(LayoutInflater.from(context));
        binding.titleView.setText(msg);
        dialog = new Dialog(context);
        dialog.setContentView(binding.getRoot());
        dialog.show();
    }

    public Dialog getDialog() {
        return dialog;
    }
}
