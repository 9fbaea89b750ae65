/*
 * Round-trips a Gson tree through JsonStreams: an object with a number, a string and an array is
 * written through a JsonWriter on asWriter's wrapper of a StringWriter, then read back.
 */
package app.json;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

public class JsonStreamsTest {

    @Test
    public void writtenElementReadsBack() throws Exception {
        JsonObject product = new JsonObject();
        product.addProperty("id", 7);
        product.addProperty("name", "Milk");
        JsonArray labels = new JsonArray();
        labels.add("vegetarian");
        product.add("labels", labels);

        StringWriter out = new StringWriter();
        JsonStreams.write(product, new JsonWriter(JsonStreams.asWriter(out)));

        // JsonObject equality compares the members, so every value must come back equal.
        assertEquals(product, JsonStreams.read(new JsonReader(new StringReader(out.toString()))));
        // An empty stream reads as JSON null.
        assertEquals(JsonNull.INSTANCE, JsonStreams.read(new JsonReader(new StringReader(""))));
    }
}
