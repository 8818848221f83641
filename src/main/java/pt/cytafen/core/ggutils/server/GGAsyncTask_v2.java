/*
 * Follows the same flow as the string-based task, but the background result is a GGAsyncTaskResult
 * passed to a GGAsyncTaskListener_v2. The optional progress dialog is created in onPreExecute and
 * updated with the first progress value. It is dismissed in onPostExecute after the listener
 * receives the result. Subclasses must override doInBackground, and the base version returns an
 * error result with code 0 saying it is not implemented.
 */
package pt.cytafen.core.ggutils.server;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import pt.cytafen.core.ggutils.R;

/**
 * Task asíncrona com suporte para caixa de diálgo de progresso. Todas as subclasses devem implementar o method {@link #doInBackground(String...)}
 * que vai devolver um objeto {@link GGAsyncTaskResult}.
 */
public class  GGAsyncTask_v2 extends AsyncTask<String, String, GGAsyncTaskResult> {
    private GGAsyncTaskListener_v2 listener;

    private Context _ctx;

    private ProgressDialog _pd;
    /**
     * Defaults to false here, unlike the older task, so the two-argument constructor shows no
     * dialog.
     */
    private boolean showProgress = false;

    public GGAsyncTask_v2(GGAsyncTaskListener_v2 listener, Context ctx) {
        this._ctx = ctx;
        this.listener = listener;
    }

    public GGAsyncTask_v2(GGAsyncTaskListener_v2 listener, Context ctx, boolean showProgress) {
        this._ctx = ctx;
        this.listener = listener;
        this.showProgress = showProgress;
    }

    @Override
    protected GGAsyncTaskResult doInBackground(String... params) {
        return GGAsyncTaskResult.newErrorResponse(0, "Method 'doInBackground' is not implemented!!");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (showProgress) {
            this._pd = new ProgressDialog(_ctx);
            this._pd.setMessage(_ctx.getString(R.string.wainting));
            this._pd.show();

            this._pd.setCanceledOnTouchOutside(false);
            this._pd.setCancelable(false);
        }
    }

    @Override
    protected void onPostExecute(GGAsyncTaskResult result) {
        // The listener runs before the dialog is dismissed. With showProgress false, _pd stays
        // null and only the listener is notified.
        if (listener != null) listener.onFinishedTask(result);

        if (_pd != null) {
            _pd.setMessage("");
            _pd.dismiss();
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        if (_pd != null) {
            _pd.setMessage(values[0]);
        }

        if(listener != null){
            listener.updateMessage(values[0]);
        }

        super.onProgressUpdate(values);
    }

    protected Context getContext() {
        return this._ctx;
    }
}
