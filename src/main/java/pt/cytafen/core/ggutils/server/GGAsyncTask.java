/*
 * Runs background work on an AsyncTask with an optional modal progress dialog, then passes the
 * string result to a listener. onPreExecute creates and shows the dialog when showProgress is set.
 * onProgressUpdate sends the first progress value to both the dialog and the listener.
 * onPostExecute notifies the listener before dismissing the dialog. Subclasses override
 * doInBackground, and the base version returns RESULT_ERROR.
 */
package pt.cytafen.core.ggutils.server;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import pt.cytafen.core.ggutils.R;

/**
 * Task asíncrona com suporte para caixa de dialgo de progresso.
 *
 * @deprecated Use {@link GGAsyncTask_v2} in order to get a response object.
 */
@Deprecated
public class GGAsyncTask extends AsyncTask<String, String, String> {

    public static final String RESULT_ERROR = "ERROR";
    public static final String RESULT_SUCCESS = "SUCESS";
    public static final String RESULT_ERROR_NO_NETWORK_CONNECTION = "CON_ERROR";

    private GGAsyncTaskListener listener;
    private Context _ctx;
    private ProgressDialog _pd;
    /**
     * Defaults to true, so the two-argument constructor shows the dialog.
     */
    private boolean showProgress = true;


    public GGAsyncTask(GGAsyncTaskListener listener, Context ctx) {
        this._ctx = ctx;
        this.listener = listener;
    }

    public GGAsyncTask(GGAsyncTaskListener listener, Context ctx, boolean showProgress) {
        this._ctx = ctx;
        this.listener = listener;
        this.showProgress = showProgress;
    }

    @Override
    protected String doInBackground(String... params) {
        return RESULT_ERROR;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (showProgress) {
            this._pd = new ProgressDialog(_ctx);
            this._pd.setMessage(_ctx.getString(R.string.wainting));
            this._pd.show();

            // The dialog ignores outside touches and the back key, and the code dismisses it in
            // onPostExecute.
            this._pd.setCanceledOnTouchOutside(false);
            this._pd.setCancelable(false);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (listener != null) listener.onFinishedTask(result);

        if (_pd != null) {
            _pd.setMessage("");
            _pd.dismiss();
        }
    }

    /**
     * Expects at least one value from publishProgress, and only values[0] is used.
     */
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
