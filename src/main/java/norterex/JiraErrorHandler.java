/*
 * Turns JIRA error bodies into exceptions and adds one retry rule. checkResponseErrors checks
 * "errorMessages" before "errors" and throws on the first that yields text, while
 * shouldRetryOnError adds a retry on HTTP 403 that uses the fallback credentials provider.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Set;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

class JiraErrorHandler extends BasicAuthRequest {

  final JiraBugtracker owner;
  final CredentialsProvider fallbackHandler;

  JiraErrorHandler(JiraBugtracker owner, Charset input, Charset output, Charset uploadCharset, CredentialsProvider authCallback, SettingsHolder settings, ConnectionProvider connectionProvider, String[] addHeaders, CredentialsProvider fallbackHandler) {
    super(input, output, uploadCharset, authCallback, settings, connectionProvider, addHeaders);
    this.owner = owner;
    this.fallbackHandler = fallbackHandler;
  }

  @Override
  @SneakyThrows
  protected void checkResponseErrors(int responseCode, JSONObject data) {
    // Only the first errorMessages entry is reported, and only if it is a string; otherwise
    // control falls through to the errors check.
    Object messages = data.get("errorMessages");
    if (messages instanceof JSONArray) {
      JSONArray messageArray = (JSONArray) messages;
      if (messageArray.size() > 0) {
        Object message = messageArray.get(0);
        if (message instanceof String) {
          throw new IOException((String) message);
        }
      }
    }

    // Joins each string value of the errors object with newlines, in the map's iteration order;
    // non-string values are dropped, and if none remain no exception is thrown.
    Object errors = JsonUtils.getValue(data, "errors", Object.class);
    if (errors instanceof JSONObject) {
      StringBuilder errorBuilder = new StringBuilder();

      JSONObject errorObject = (JSONObject) errors;
      Set<?> keys = errorObject.keySet();
      for (Object key : keys) {
        Object value = errorObject.get(key);
        if (value instanceof String) {
          if (errorBuilder.length() > 0) {
            errorBuilder.append("\n");
          }
          errorBuilder.append(value);
        }
      }

      if (errorBuilder.length() > 0) {
        throw new ResponseException(errorBuilder.toString(), responseCode);
      }
    }
  }

  @Override
  protected boolean shouldRetryOnError(@NotNull String url, @NotNull HttpResponse retry,
                                       @NotNull IOException e) throws IOException {
    // retryOnStatus is consulted only when the base class declines to retry.
    return super.shouldRetryOnError(url, retry, e)
        || retryOnStatus(url, retry, fallbackHandler, 403);
  }

}
