/*
 * Copies a jar entry by entry and passes only .class entries through rewriteClass. rewriteClass
 * walks the constant pool and runs each UTF-8 constant through replace for both prefix pairs;
 * FROM[k] becomes TO[k], so the two arrays must stay the same length and in step. Everything after
 * the pool is copied byte for byte. That holds because no constant is added or removed, so every
 * index stays valid.
 */
import java.io.*;
import java.util.zip.*;

/**
 * Copies a Kotlin compiler plugin jar built for kotlin-compiler-embeddable so that the plain
 * compiler can load it: the relocated IntelliJ prefix is written back in each class file's
 * constant pool. Usage: java build/Relocate.java in.jar out.jar
 */
public class Relocate {
    static final byte[][] FROM = {"org/jetbrains/kotlin/com/intellij/".getBytes(), "org.jetbrains.kotlin.com.intellij.".getBytes()};
    static final byte[][] TO = {"com/intellij/".getBytes(), "com.intellij.".getBytes()};

    public static void main(String[] args) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                if (e.getName().endsWith(".class")) data = rewriteClass(data);
                // A fresh entry carries only the name; the input entry's other fields are not
                // copied.
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(data);
            }
        }
    }

    static byte[] rewriteClass(byte[] b) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        int count = in.readUnsignedShort();
        out.writeShort(count);
        // Pool indices run from 1 to count-1. Long and double entries (tags 5 and 6) take two
        // slots, hence the extra i++.
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            int size;
            switch (tag) {
                case 1:
                    // Each match shortens the string: each FROM prefix is 34 bytes and its
                    // replacement 13, so a name drops 21 bytes and the two-byte length written
                    // below stays in range.
                    byte[] s = new byte[in.readUnsignedShort()];
                    in.readFully(s);
                    for (int k = 0; k < FROM.length; k++) s = replace(s, FROM[k], TO[k]);
                    out.writeShort(s.length);
                    out.write(s);
                    continue;
                case 5: case 6: size = 8; i++; break;
                case 7: case 8: case 16: case 19: case 20: size = 2; break;
                case 15: size = 3; break;
                default: size = 4;
            }
            byte[] rest = new byte[size];
            in.readFully(rest);
            out.write(rest);
        }
        out.write(in.readAllBytes());
        return bytes.toByteArray();
    }

    static byte[] replace(byte[] s, byte[] from, byte[] to) {
        ByteArrayOutputStream r = new ByteArrayOutputStream();
        for (int i = 0; i < s.length; ) {
            if (startsAt(s, i, from)) { r.write(to, 0, to.length); i += from.length; }
            else r.write(s[i++]);
        }
        return r.toByteArray();
    }

    static boolean startsAt(byte[] s, int at, byte[] p) {
        if (at + p.length > s.length) return false;
        for (int k = 0; k < p.length; k++) if (s[at + k] != p[k]) return false;
        return true;
    }
}
