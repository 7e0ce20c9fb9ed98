// Stand-in for Minecraft's NbtIo: writes a compound to a file as uncompressed binary NBT and reads it back.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

public class NbtIo {
    private static final int INT = 3, STRING = 8, LIST = 9, COMPOUND = 10;

    /** write */
    public static void m_128944_(CompoundTag tag, File file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            out.writeByte(COMPOUND);
            out.writeUTF("");
            write(out, tag);
        }
    }

    /** read */
    public static CompoundTag m_128937_(File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            if (in.readByte() != COMPOUND) throw new IOException("Root tag must be a compound: " + file);
            in.readUTF();
            return (CompoundTag) read(in, COMPOUND);
        }
    }

    private static int typeOf(Object value) {
        return value instanceof Integer ? INT : value instanceof String ? STRING : value instanceof ListTag ? LIST : COMPOUND;
    }

    private static void write(DataOutputStream out, Object value) throws IOException {
        if (value instanceof Integer number) {
            out.writeInt(number);
        } else if (value instanceof String text) {
            out.writeUTF(text);
        } else if (value instanceof ListTag list) {
            out.writeByte(COMPOUND);
            out.writeInt(list.size());
            for (CompoundTag element : list) write(out, element);
        } else {
            for (Map.Entry<String, Object> entry : ((CompoundTag) value).tags.entrySet()) {
                out.writeByte(typeOf(entry.getValue()));
                out.writeUTF(entry.getKey());
                write(out, entry.getValue());
            }
            out.writeByte(0);
        }
    }

    private static Object read(DataInputStream in, int type) throws IOException {
        switch (type) {
            case INT:
                return in.readInt();
            case STRING:
                return in.readUTF();
            case LIST: {
                int elementType = in.readByte();
                ListTag list = new ListTag();
                for (int i = in.readInt(); i > 0; i--) {
                    if (elementType != COMPOUND) throw new IOException("Only lists of compounds are read, not type " + elementType);
                    list.add((CompoundTag) read(in, COMPOUND));
                }
                return list;
            }
            case COMPOUND: {
                CompoundTag tag = new CompoundTag();
                for (int t = in.readByte(); t != 0; t = in.readByte()) tag.tags.put(in.readUTF(), read(in, t));
                return tag;
            }
            default:
                throw new IOException("Unsupported tag type " + type);
        }
    }
}
