package pt.cytafen.core.ggutils.server;

/**
 * Resultado de um {@link GGAsyncTask_v2}: o estado, o código de erro e os dados da resposta.
 */
public class GGAsyncTaskResult {

    public enum RESPONSE_STATUS { SUCCESS, ERROR, CONN_ERROR }

    private final RESPONSE_STATUS status;
    private final int errorCode;
    private final String data;

    private GGAsyncTaskResult(RESPONSE_STATUS status, int errorCode, String data) {
        this.status = status;
        this.errorCode = errorCode;
        this.data = data;
    }

    public static GGAsyncTaskResult newSuccessResponse(String data) {
        return new GGAsyncTaskResult(RESPONSE_STATUS.SUCCESS, 0, data);
    }

    public static GGAsyncTaskResult newErrorResponse(int errorCode, String data) {
        return new GGAsyncTaskResult(RESPONSE_STATUS.ERROR, errorCode, data);
    }

    /**
     * Sem resposta válida do servidor; o código de erro é -1.
     */
    public static GGAsyncTaskResult newConnErrorResponse() {
        return new GGAsyncTaskResult(RESPONSE_STATUS.CONN_ERROR, -1, null);
    }

    public RESPONSE_STATUS getStatus() {
        return status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getData() {
        return data;
    }
}
