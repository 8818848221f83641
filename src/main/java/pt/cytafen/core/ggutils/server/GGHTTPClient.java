package pt.cytafen.core.ggutils.server;

import androidx.core.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import pt.cytafen.core.ggutils.GGLogger;

/**
 * HTTP Client para comunicar com o servidor. Ele
 * fornece duas interfaces de comunicação: POST e GET.
 */
public class GGHTTPClient {

    private static final String TAG = "GGHTTPClient.DEBUG";
    private static final String ERROR_TAG = "GGHTTPClient.ERROR";

    private static final int READ_TIMEOUT = 10000; // milliseconds
    private static final int CONN_TIMEOUT = 20000; // milliseconds

    /**
     * POST request via HTTP.
     *
     * @param addr Endereço para onde o request é enviado.
     * @param data JSON Data no formato de String.
     * @return Response do servidor. Se este retornar um erro
     *         o código de retorno é escrito no log, juntamente
     *         com a mensagem de erro. Nesta situação o método
     *         vai retornar null como response do POST.
     */
    public static String post(String addr, String data) {
        final ArrayList<Pair<String, String>> headers = new ArrayList<>(2);
        headers.add(new Pair<>("Content-Type", "application/json"));
        headers.add(new Pair<>("Accept", "application/json"));

        return post(addr, data, headers);
    }


    /**
     * POST request via HTTP.
     *
     * @param addr Endereço para onde o request é enviado.
     * @param data JSON Data no formato de String.
     * @param headers List com headers do request. Se for null, então o
     *                request não vai conter nenhum header.
     * @return Response do servidor. Se este retornar um erro
     *         o código de retorno é escrito no log, juntamente
     *         com a mensagem de erro. Nesta situação o método
     *         vai retornar null como response do POST.
     */
    public static String post(String addr, String data, ArrayList<Pair<String, String>> headers) {
        GGLogger.log_d(TAG, " NEW POST TO: " + addr);
        GGLogger.log_d(TAG, "   WITH DATA: " + data);

        HttpURLConnection client = null;
        try
        {
            final URL url_conn = new URL(addr);

            client = (HttpURLConnection) url_conn.openConnection();
            client.setReadTimeout(READ_TIMEOUT);
            client.setConnectTimeout(CONN_TIMEOUT);
            client.setRequestMethod("POST");
            client.setDoOutput(true);
            client.setDoInput(true);
            client.setInstanceFollowRedirects(false);

            // Set Header
            if (headers != null){
                GGLogger.log_d(TAG, "WITH HEADERS: ");
                for(Pair<String, String> h : headers){
                    GGLogger.log_d(TAG, "  - " + h.first + " | " + h.second);
                    client.setRequestProperty(h.first, h.second);
                }
            }
            byte[] bytes = data.getBytes();

            client.connect();
            final DataOutputStream dataOS = new DataOutputStream(client.getOutputStream());
            dataOS.write(bytes);
            dataOS.flush();
            dataOS.close();

            String response = null;

            final int response_code = client.getResponseCode();

            if (response_code == HttpURLConnection.HTTP_OK) {
                response = read_response(client.getInputStream());
            }
            else{
                GGLogger.log_e(ERROR_TAG, "HTTP ERROR " + response_code + ": " + client.getResponseMessage());
            }

            client.disconnect();
            GGLogger.log_d(TAG, " RESPONSE IS: " + response);

            return response;
        }
        catch (MalformedURLException mue) {
            GGLogger.log_e(ERROR_TAG, "MalformedURLException: " + mue.getMessage());
        }
        catch (IOException ioe){
            GGLogger.log_e(ERROR_TAG, "IOException: " + ioe.getMessage());
        }
        finally {
            if (client != null) client.disconnect();
        }

        return null;
    }

    /**
     * GET request via HTTP. Este método constrói e envia um request
     * do tipo GET e devolve a resposta do servidor. Dentro do método
     * é feita a validação do response. Em caso de erro, este é escrito
     * no log juntamente com o seu código.
     *
     * @param addr Endereço para onde o request é enviado.
     * @return Response do servidor, válida se esta não for null.
     */
    public static String get(String addr) {
        GGLogger.log_d(TAG, "NEW GET TO: " + addr);
        HttpURLConnection client = null;

        try {
            final URL url_conn = new URL(addr);
            client = (HttpURLConnection) url_conn.openConnection();
            client.setReadTimeout(READ_TIMEOUT);
            client.setConnectTimeout(CONN_TIMEOUT);

            String response = null;

            final int response_code = client.getResponseCode();
            if (response_code == HttpURLConnection.HTTP_OK) {
                response = read_response(client.getInputStream());
            } else {
                GGLogger.log_e(ERROR_TAG, "HTTP ERROR " + response_code + ": " + client.getResponseMessage());
            }

            client.disconnect();
            GGLogger.log_d(TAG, "RESPONSE IS: " + response);

            return response;

        } catch (MalformedURLException mue) {
            GGLogger.log_e(ERROR_TAG, "MalformedURLException: " + mue.getMessage());
        } catch (IOException ioe) {
            GGLogger.log_e(ERROR_TAG, "IOException: " + ioe.getMessage());
        } finally {
            if (client != null) client.disconnect();
        }

        return null;
    }

    /**
     * Vai ler a response a resposta do servidor através de um
     * inputstream e colocar num ByteArray Buffer para ser
     * gerada uma String de resposta.
     *
     * @param response Input Stream da resposta do servidor.
     * @return String com o response do servidor.
     */
    private static String read_response(InputStream response)
    {
        String ret = null;

        try {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final byte contents[] = new byte[1024];

            int bytesRead;

            while ((bytesRead = response.read(contents)) != -1){
                baos.write(contents, 0, bytesRead);
            }

            ret = baos.toString();
        } catch (IOException ioe) {
            GGLogger.log_e(ERROR_TAG, "IOException: " + ioe.getMessage());
        }

        return ret;
    }
}
