/*
 * Publishes the request as JSON on a /oneM2M/req/ topic and waits up to ten seconds for the reply
 * with the same request identifier on the matching /oneM2M/resp/ topic. Subscribing before
 * publishing keeps a fast reply from being missed. Broker errors, timeouts and interrupts become
 * IOException.
 */
package cdot.onem2m.protocolBinding.mqtt.client;

import cdot.onem2m.common.dto.*;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.IOException;
import java.net.URI;
import java.util.concurrent.*;
import org.eclipse.paho.client.mqttv3.*;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/** Sends a oneM2M request over oneM2M's MQTT binding to mqtt://host:port/receiver and waits for the response. */
public class OneM2MMqttClient {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public OneM2MResponse sendRequest(OneM2MRequest request, String pointOfAccess) throws IOException {
        URI uri = URI.create(pointOfAccess);
        // From Cexample and path /in-cse this gives Cexample/in-cse/json; slashes in the
        // originator become colons so it stays one topic level.
        String topicEnd = request.getFrom().replace('/', ':') + uri.getPath() + "/json";
        CompletableFuture<OneM2MResponse> answer = new CompletableFuture<>();
        try (MqttClient client = new MqttClient("tcp://" + uri.getAuthority(), MqttClient.generateClientId(), new MemoryPersistence())) {
            client.connect();
            try {
                client.subscribe("/oneM2M/resp/" + topicEnd, 1, (topic, message) -> {
                    OneM2MResponse response = MAPPER.readValue(message.getPayload(), OneM2MResponse.class);
                    // Replies for other identifiers are ignored, and the request must carry an
                    // identifier for this comparison to work.
                    if (request.getRequestIdentifier().equals(response.getRequestIdentifier())) {
                        answer.complete(response);
                    }
                });
                client.publish("/oneM2M/req/" + topicEnd, new MqttMessage(MAPPER.writeValueAsBytes(request)));
                return answer.get(10, TimeUnit.SECONDS);
            } finally {
                client.disconnect();
            }
        } catch (MqttException | ExecutionException | InterruptedException | TimeoutException e) {
            throw new IOException(e);
        }
    }
}
