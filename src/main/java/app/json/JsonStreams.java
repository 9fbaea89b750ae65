package app.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonSyntaxException;

import java.io.EOFException;
import java.io.IOException;
import java.io.Writer;

public final class JsonStreams {
    /**
     * Reads one value. Reader syntax errors and NumberFormatException come back as JsonSyntaxException, and any
     * other IOException as JsonIOException, so callers see no checked exceptions.
     */
    public static JsonElement read(com.google.gson.stream.JsonReader reader) {
        boolean isEmpty = true;
        try {
            // Peek first so that an empty stream can be told apart from a truncated one
            reader.peek();
            // Cleared only once the peek succeeds. An EOFException from the parse below is then
            // rethrown instead of being taken as empty input.
            isEmpty = false;
            return com.google.gson.internal.bind.TypeAdapters.JSON_ELEMENT.read(reader);
        } catch (EOFException e) {
            // An empty stream reads as JSON null; running out of input after it started is a syntax error
            if (!isEmpty) {
                throw new JsonSyntaxException(e);
            }
            return JsonNull.INSTANCE;

        } catch (com.google.gson.stream.MalformedJsonException e) {
            throw new JsonSyntaxException(e);
        } catch (IOException e) {
            throw new JsonIOException(e);
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }

    public static void write(JsonElement value, com.google.gson.stream.JsonWriter writer) throws IOException {
        com.google.gson.internal.bind.TypeAdapters.JSON_ELEMENT.write(writer, value);
    }

    /**
     * A Writer is returned as is. Any other Appendable is wrapped, not copied.
     */
    public static Writer asWriter(Appendable appendable) {
        return appendable instanceof Writer ? (Writer) appendable : new AppendableWriter(appendable);
    }

    /**
     * Writer view of an Appendable. Flush and close do nothing, so the Appendable stays open and
     * the caller still owns it.
     */
    private static final class AppendableWriter extends Writer {
        private final Appendable appendable;
        private final AppendableWriter.CharArrayBuffer buffer;

        AppendableWriter(Appendable appendable) {
            this.buffer = new AppendableWriter.CharArrayBuffer();
            this.appendable = appendable;
        }

        @Override
        public void write(char[] chars, int offset, int length) throws IOException {
            // The caller's array is reused, not copied, and is valid only for this append. With
            // offset 3 and length 4, end is 7 (exclusive), so chars 3 to 6 are appended.
            this.buffer.chars = chars;
            this.appendable.append(this.buffer, offset, offset + length);
        }

        @Override
        public void flush() {}

        @Override
        public void close() {}

        @Override
        public void write(int i) throws IOException {
            this.appendable.append((char)i);
        }

        /**
         * CharSequence over whatever array was set last. Its length is the whole array, not the
         * written slice.
         */
        static class CharArrayBuffer implements CharSequence {
            char[] chars;

            CharArrayBuffer() {
            }

            @Override
            public int length() {
                return this.chars.length;
            }

            @Override
            public char charAt(int i) {
                return this.chars[i];
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                return new String(this.chars, start, end - start);
            }
        }
    }
}
