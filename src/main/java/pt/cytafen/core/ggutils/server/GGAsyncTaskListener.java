package pt.cytafen.core.ggutils.server;

/**
 * Recebe o resultado e as mensagens de progresso de um {@link GGAsyncTask}.
 *
 * @deprecated Use {@link GGAsyncTaskListener_v2} with {@link GGAsyncTask_v2}.
 */
@Deprecated
public interface GGAsyncTaskListener {

    void onFinishedTask(String result);

    void updateMessage(String message);
}
