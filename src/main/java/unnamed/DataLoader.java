package unnamed;

import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import net.syronix.metatrader4.tools.Journal;

/**
 * Базовый класс загрузки данных с сервера
 * Кэширование отключено
 *
 */
public abstract class DataLoader {
    /**
     * Shared by all loaders. It is volatile so a value set on one thread reaches requests on
     * others. Never null: setSessionCookie maps null to "".
     */
    private static volatile String sessionCookie = "";

    /**
     * Конструируем запрос
     * @param cmdUri адрес запроса
     * @param postData данные на отправку
     * @param agentConfig конфигурация
     * @return соединение
     */
    private HttpURLConnection openConnection(String cmdUri, String postData, AgentConfig agentConfig) throws ProtocolException, MalformedURLException {
        // request method
        String requestMethod = getRequestMethod();
        // A subclass returning null skips the request, and execute then returns false.
        if (requestMethod == null) {
            return null;
        }
        // create uri
        HttpURLConnection urlConnection = ConnectionFactory.open(new URL(cmdUri));
        if (urlConnection == null) {
            return null;
        }
        // connect timeouts
        urlConnection.setConnectTimeout(getConnectTimeout());
        urlConnection.setReadTimeout(getReadTimeout());
        urlConnection.setUseCaches(false);
        urlConnection.setRequestMethod(requestMethod);
        // agent
        String version = agentConfig.appVersion;
        if (!TextUtils.isEmpty(version)) {
            // Header values are passed through HeaderEncoder before being set.
            urlConnection.setRequestProperty("User-Agent", HeaderEncoder.encode(version));
        }
        // session cookie
        String sessionId = agentConfig.buildParams(sessionCookie);
        if (!TextUtils.isEmpty(sessionId)) {
            sessionId = HeaderEncoder.encode(sessionId);
            urlConnection.setRequestProperty("Cookie", sessionId);
        }
        // data
        try {
            // A body is written only for POST; post data with any other method is ignored. Opening
            // the output stream starts the request, so the body must be written before
            // getResponseCode.
            if (postData != null && "POST".equals(requestMethod)) {
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                writer.write(postData);
                writer.flush();
                writer.close();
                os.close();
            }
        } catch (IOException e) {
            Journal.add("Api", "I/O Error");
            urlConnection.disconnect();
            return null;
        }
        return urlConnection;
    }

    /**
     * Задаем cookies на сессию
     * @param params куки
     */
    public static void setSessionCookie(String params) {
        if (params == null) {
            sessionCookie = "";
        } else {
            sessionCookie = params;
        }
    }

    /**
     * @param other загрузчик
     * @return false по умолчанию
     */
    public boolean isDuplicateOf(DataLoader other) {
        return false;
    }

    /**
     * @return таймаут подключения
     */
    public int getConnectTimeout() {
        // Milliseconds.
        return 9000;
    }

    /**
     * @param req    Запрос на получение
     * @param config конфиг
     * @return удалось ли выполнить запрос
     */
    public boolean execute(LoadRequest req, AgentConfig config) {
        // Stays -1 when failure comes before a code is read, and onResponse then receives -1.
        int responseCode = -1;
        String cmdUri;
        HttpURLConnection urlConnection = null;
        try {
            cmdUri = buildUrl(req);
            if (cmdUri == null) {
                return false;
            }
            // method
            String post = getPostData();
            urlConnection = openConnection(cmdUri, post, config);
            if (urlConnection == null) {
                return false;
            }
            // get response
            responseCode = urlConnection.getResponseCode();
            // handled by children
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = urlConnection.getInputStream();
                Map<String, List<String>> headers = urlConnection.getHeaderFields();
                onResponse(headers, inputStream, responseCode);
            } else {
                if (req != null) {
                    req.setResultCode(-1);
                }
                onResponse(null, null, responseCode);
            }
            // Disconnects after onResponse, so subclasses must consume the stream inside
            // onResponse or handleStream.
            urlConnection.disconnect();
            return responseCode == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            if (req != null) {
                req.setResultCode(-1);
            }
            onResponse(null, null, responseCode);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            // Also reached when getResponseCode itself throws.
            Journal.add("Api", "Command \"%1s\" failed", getCommandName());
            return false;
        }
    }

    /**
     *
     * @return пост-данные
     */
    protected String getPostData() {
        return null;
    }

    /**
     *
     * @return метод запроса, по умолчанию GET
     */
    public String getRequestMethod() {
        return "GET";
    }

    /**
     * В этом обработчике нужно переопределенным способом (зависит от команды) обработать результат запроса
     *
     * @param in       Результат в формате InputStream от загрузки
     * @param httpCode http-код результата (200,404,etc)
     */
    public void handleStream(InputStream in, int httpCode) {
    }

    /**
     * @param headers заголовки ответа
     * @param input   поток с данными
     * @param code    код ответа
     */
    public void onResponse(Map<String, List<String>> headers, InputStream input, int code) {
        // Headers are dropped here; override onResponse to use them.
        handleStream(input, code);
    }

    /**
     * @return максимальное время чтения данных
     */
    public int getReadTimeout() {
        // Milliseconds.
        return 3000;
    }

    /**
     * По умолчанию ничего не делает
     */
    public void onFinished() {
    }

    /**
     * Нужно ли авторизоваться
     *
     * @return false
     */
    public boolean isAuthRequired() {
        return false;
    }

    /**
     * @return имя команды для журнала
     */
    public abstract String getCommandName();

    /**
     * @param req сам объект запроса, чтобы можно было по параметрам собрать адрес
     * @return адрес запроса либо null, если запрос выполнять не нужно
     */
    public abstract String buildUrl(LoadRequest req);
}
