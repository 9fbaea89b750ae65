package app.json;

import com.google.gson.l_2;
import com.google.gson.m_2;
import com.google.gson.n_2;
import com.google.gson.t_2;

import java.io.EOFException;
import java.io.IOException;
import java.io.Writer;

public final class JsonStreams {
    /**
     * Reads one value. Reader syntax errors and NumberFormatException come back as t_2, and any
     * other IOException as m_2, so callers see no checked exceptions.
     */
    public static l_2 read(c6.a_2 reader) {
        boolean isEmpty = true;
        try {
            // Peek first so that an empty stream can be told apart from a truncated one
            reader.d0();
            // Cleared only once the peek succeeds. An EOFException from the parse below is then
            // rethrown instead of being taken as empty input.
            isEmpty = false;
            return y5.n_2.X.c(reader);
        } catch (EOFException e) {
            // An empty stream reads as JSON null; running out of input after it started is a syntax error
            if (!isEmpty) {
                throw new t_2(e);
            }
            return n_2.k;

        } catch (c6.d_2 e) {
            throw new t_2(e);
        } catch (IOException e) {
            throw new m_2(e);
        } catch (NumberFormatException e) {
            throw new t_2(e);
        }
    }

    public static void write(l_2 value, c6.c_2 writer) {
        y5.n_2.X.e(writer, value);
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
