package pt.cytafen.core.ggutils.server;

/**
 * Recebe o resultado e as mensagens de progresso de um {@link GGAsyncTask_v2}.
 */
public interface GGAsyncTaskListener_v2 {

    void onFinishedTask(GGAsyncTaskResult result);

    void updateMessage(String message);
}
