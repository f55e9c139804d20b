/*
 * Turns a request into one HTTP/1.1 exchange: exchange writes the request line, X-M2M headers and
 * JSON body, then builds the response from the reply's X-M2M-RSC and X-M2M-RI headers and body.
 * Writing and reading work on bare streams, so the HTTPS clients reuse them over TLS and the local
 * CSE reuses them on its side.
 */
package cdot.onem2m.protocolBinding.http;

import cdot.onem2m.common.dto.*;
import cdot.onem2m.common.enums.M2MOperation;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.*;
import java.net.*;
import java.util.*;

import static java.nio.charset.StandardCharsets.UTF_8;

/** Sends a oneM2M request over oneM2M's HTTP binding; the HTTPS clients share its writer and reader. */
public class RestHttpClient {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public record HttpMessage(String startLine, Map<String, String> headers, byte[] body) {
    }

    /**
     * Needs an explicit port: without one, getPort gives -1 and the Socket constructor throws.
     */
    public OneM2MResponse sendRequest(OneM2MRequest request, String pointOfAccess) throws IOException {
        URI uri = URI.create(pointOfAccess);
        try (Socket socket = new Socket(uri.getHost(), uri.getPort())) {
            return exchange(request, uri, socket.getInputStream(), socket.getOutputStream());
        }
    }

    public static OneM2MResponse exchange(OneM2MRequest request, URI uri, InputStream in, OutputStream out) throws IOException {
        M2MOperation operation = M2MOperation.getM2MOperation(request.getOperation());
        // Copied into a mutable map so rcn, rp and drt can be added, replacing same-named
        // criteria, without touching the caller's map.
        Map<String, Object> parameters = new HashMap<>(request.getFilterCriteria() == null ? Map.of() : request.getFilterCriteria());
        parameters.put("rcn", request.getResultContent());
        parameters.put("rp", request.getResultPersistence());
        parameters.put("drt", request.getDiscoveryResultType());
        // Gives ? then pairs joined by &, or nothing when every value is null; rcn 1 alone gives
        // ?rcn=1.
        StringJoiner query = new StringJoiner("&", "?", "").setEmptyValue("");
        parameters.forEach((name, value) -> {
            if (value != null) {
                query.add(name + "=" + URLEncoder.encode(String.valueOf(value), UTF_8));
            }
        });
        byte[] body = request.getPrimitiveContent() == null ? new byte[0] : MAPPER.writeValueAsBytes(request.getPrimitiveContent());
        // With an empty URI path and to in-cse the line is POST /in-cse HTTP/1.1. Content-Type
        // goes only with a body, and a CREATE adds the type, e.g. application/json;ty=2.
        writeMessage(out, operation.getHttpMethod() + " " + uri.getPath() + "/" + request.getTo() + query + " HTTP/1.1", body,
                "Host", uri.getAuthority(), "X-M2M-Origin", request.getFrom(), "X-M2M-RI", request.getRequestIdentifier(),
                "X-M2M-RVI", request.getReleaseVersionIndicator(), "X-M2M-OT", request.getOriginatingTimestamp(),
                "X-M2M-RET", request.getRequestExpirationTimestamp(), "X-M2M-RST", request.getResultExpirationTimestamp(),
                "X-M2M-OET", request.getOperationExecutionTime(), "X-M2M-EC", request.getEventCategory(),
                "Content-Type", body.length == 0 ? null : "application/json" + (operation == M2MOperation.CREATE ? ";ty=" + request.getResourceType() : ""));

        HttpMessage message = readMessage(in);
        OneM2MResponse response = new OneM2MResponse();
        // A reply without X-M2M-RSC makes Integer.valueOf throw NumberFormatException.
        response.setResponseStatusCode(Integer.valueOf(message.headers().get("x-m2m-rsc")));
        response.setRequestIdentifier(message.headers().get("x-m2m-ri"));
        // An empty body gives null; otherwise Jackson reads plain maps, lists and scalars.
        response.setPrimitiveContent(message.body().length == 0 ? null : MAPPER.readValue(message.body(), Object.class));
        return response;
    }

    /** Headers come as name, value pairs; null values are left out. */
    public static void writeMessage(OutputStream out, String startLine, byte[] body, Object... headers) throws IOException {
        StringBuilder head = new StringBuilder(startLine + "\r\n");
        for (int i = 0; i < headers.length; i += 2) {
            if (headers[i + 1] != null) {
                head.append(headers[i]).append(": ").append(headers[i + 1]).append("\r\n");
            }
        }
        // Content-Length is always written, even as 0, since readMessage finds the body's end by
        // it.
        out.write((head + "Content-Length: " + body.length + "\r\n\r\n").getBytes(UTF_8));
        out.write(body);
        out.flush();
    }

    /** Header names come in lower case; the body is as long as Content-Length says. */
    public static HttpMessage readMessage(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        // Reads one byte at a time, so nothing past the blank line is taken and the body is left
        // for readNBytes.
        while (head.indexOf("\r\n\r\n") < 0) {
            int c = in.read();
            if (c < 0) {
                throw new EOFException();
            }
            head.append((char) c);
        }
        String[] lines = head.toString().split("\r\n");
        Map<String, String> headers = new HashMap<>();
        for (int i = 1; i < lines.length; i++) {
            String[] header = lines[i].split(":", 2);
            headers.put(header[0].trim().toLowerCase(), header[1].trim());
        }
        // Without Content-Length the body is empty; readNBytes returns fewer bytes if the stream
        // ends first.
        return new HttpMessage(lines[0], headers, in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0"))));
    }
}
