package dev.vellarex.client;

import java.util.List;

/** Reads the console's frame record: what each render type received. */
public final class FrameLog {
    /** Vertices drawn in the frame by render types whose description starts with the given text. */
    public static int vertices(List<String> log, String type) {
        return log.stream().filter(l -> l.startsWith("[draw] " + type))
                .mapToInt(l -> Integer.parseInt(l.replaceAll(".*: (\\d+) vertices.*", "$1"))).sum();
    }

    /** The centre of one bound (x, y or z) of a draw line. */
    public static double centre(List<String> log, String type, char axis) {
        String line = log.stream().filter(l -> l.startsWith("[draw] " + type)).findFirst().orElseThrow();
        String[] range = line.replaceAll(".* " + axis + " (-?[\\d.]+)\\.\\.(-?[\\d.]+).*", "$1 $2").split(" ");
        return (Double.parseDouble(range[0]) + Double.parseDouble(range[1])) / 2;
    }

    private FrameLog() {}
}
