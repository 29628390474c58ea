/*
 * The operations are views with fixed ids in R.layout.activity_dialog_operation. The constructor
 * hides each operation that is switched off and gives every item one shared click listener. That
 * listener dismisses the dialog, then picks the OperationInterface method by view id and passes it
 * the stored row position. setOperationInterface must be called before any item is tapped.
 */
package com.welrito.buytime.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.welrito.buytime.R;

/**
 * Long-press menu for a list row: shows only the enabled operations (save, copy, delete, edit,
 * forward); tapping one dismisses the menu and reports it with the row position.
 */
public class CustomDialogOperation extends Dialog {

    /**
     * The row the menu was opened for, passed unchanged to every callback.
     */
    private int mPosition;
    private OperationInterface mOperationInterface;

    /**
     * A field initializer, so it already exists when the constructor's initItem calls attach it.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            switch (v.getId()) {
                case R.id.textViewSave:
                    mOperationInterface.onOperationSave(mPosition);
                    break;
                case R.id.textViewCopy:
                    mOperationInterface.onOperationCopy(mPosition);
                    break;
                case R.id.textViewDelete:
                    mOperationInterface.onOperationDelete(mPosition);
                    break;
                case R.id.textViewEdit:
                    mOperationInterface.onOperationEdit(mPosition);
                    break;
                case R.id.textViewForwarding:
                    mOperationInterface.onOperationForwarding(mPosition);
                    break;
                // Any other id is ignored after the dismiss.
                default:
                    break;
            }
        }
    };

    public CustomDialogOperation(Context context, int position, boolean save, boolean copy, boolean delete,
            boolean edit, boolean forwarding) {
        super(context, R.style.MyDialog);
        mPosition = position;
        setContentView(R.layout.activity_dialog_operation);
        // Touching outside closes the menu without any callback.
        setCanceledOnTouchOutside(true);
        initItem(R.id.textViewSave, save);
        initItem(R.id.textViewCopy, copy);
        initItem(R.id.textViewDelete, delete);
        initItem(R.id.textViewEdit, edit);
        initItem(R.id.textViewForwarding, forwarding);
    }

    private void initItem(int id, boolean enabled) {
        View view = findViewById(id);
        // GONE rather than INVISIBLE, so hidden items take no space in the menu.
        view.setVisibility(enabled ? View.VISIBLE : View.GONE);
        view.setOnClickListener(mOnClickListener);
    }

    public void setOperationInterface(OperationInterface operationInterface) {
        mOperationInterface = operationInterface;
    }

    public interface OperationInterface {
        void onOperationSave(int position);

        void onOperationCopy(int position);

        void onOperationDelete(int position);

        void onOperationEdit(int position);

        void onOperationForwarding(int position);
    }
}
