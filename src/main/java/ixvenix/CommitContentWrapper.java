/*
 * Intercepts commitContent on a wrapped InputConnection. On API 25 and later, the framework
 * InputContentInfo is wrapped in an InputContentInfoCompat and offered to the handler first, and
 * only if the handler declines does the base connection receive the call.
 */
package ixvenix;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

/**
 * A wrapper class for InputConnectionWrapper that supports commitContent action.
 */
public final class CommitContentWrapper extends InputConnectionWrapper {
    public final ContentCommitCallback handler;

    @Override
    public final boolean commitContent(final InputContentInfo inputContentInfo, final int flags,
                                       final Bundle opts) {
        final InputContentInfoCompat wrappedInputContentInfo =
                inputContentInfo != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
                        ? new InputContentInfoCompat(new InputContentInfoCompat.FrameworkContentInfo(inputContentInfo)) : null;
        // The cast requires the handler to be a ContentCommitHandler; any other
        // ContentCommitCallback throws ClassCastException here.
        if (((ContentCommitHandler) this.handler).commitContent(wrappedInputContentInfo, flags, opts)) {
            return true;
        }
        return super.commitContent(inputContentInfo, flags, opts);
    }

    public CommitContentWrapper(InputConnection base, ContentCommitCallback handler) {
        super(base, false);
        this.handler = handler;
    }
}
