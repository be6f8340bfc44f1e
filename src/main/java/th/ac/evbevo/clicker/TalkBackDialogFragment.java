package th.ac.evbevo.clicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

/**
 * Asks for a talk back text. Submit hands it to the delegate, Cancel only closes the dialog.
 */
public class TalkBackDialogFragment extends DialogFragment {
	private TalkBackDialogInterface	delegate;

	public void setDelegate(TalkBackDialogInterface delegate) {
		this.delegate = delegate;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final EditText text = new EditText(getActivity());
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
		alertBuilder.setTitle("Talk back");
		alertBuilder.setView(text);
		alertBuilder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				delegate.TalkBackSubmit(text.getText().toString());
			}
		});
		alertBuilder.setNegativeButton("Cancel", null);
		return alertBuilder.create();
	}
}
