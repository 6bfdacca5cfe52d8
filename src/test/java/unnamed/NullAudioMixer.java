/*
 * Offers one mixer through the javax.sound MixerProvider interface. Its Mixer and SourceDataLine
 * are dynamic proxies that answer by method name. The mixer hands out a fresh Output line on every
 * getLine and supports only SourceDataLine requests. That line records open, start and stop, and
 * each write blocks for as long as its bytes would play, so audio threads advance at real speed.
 * Methods with no case of their own return the value from empty.
 */
package unnamed;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Test stand-in for a sound card, which the test machines lack: a mixer whose output lines take
 * audio at its real pace and drop it, so that the emulator's MIDI players can realize and start.
 */
public class NullAudioMixer extends MixerProvider {
    /**
     * Mixer.Info's constructor is protected, hence the empty anonymous subclass.
     */
    private static final Mixer.Info INFO = new Mixer.Info("Null audio", "tests", "drops audio", "1") {
    };
    /**
     * 44.1 kHz, 16-bit, two channels, signed, little-endian: 4-byte frames.
     */
    private static final Line.Info OUTPUT = new DataLine.Info(SourceDataLine.class,
            new AudioFormat(44100, 16, 2, true, false));

    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        // The requested info is ignored, and every call builds a new proxy of the same kind.
        return (Mixer) proxy(Mixer.class, (self, method, args) -> {
            switch (method.getName()) {
                case "getMixerInfo":
                    return INFO;
                case "getSourceLineInfo":
                    return new Line.Info[] {OUTPUT};
                case "isLineSupported":
                    // A request for any other line class, such as a Clip, is refused.
                    return ((Line.Info) args[0]).getLineClass() == SourceDataLine.class;
                case "getLine":
                    return proxy(SourceDataLine.class, new Output());
                case "getLineInfo":
                    return new Line.Info(Mixer.class);
                default:
                    // Every other mixer call, including open, close and start, does nothing and
                    // returns an empty value.
                    return empty(method.getReturnType());
            }
        });
    }

    private static Object proxy(Class<?> type, InvocationHandler handler) {
        return Proxy.newProxyInstance(NullAudioMixer.class.getClassLoader(), new Class<?>[] {type},
                handler);
    }

    /**
     * Numbers come back as -1, the value of AudioSystem.NOT_SPECIFIED; booleans as false; arrays
     * as empty arrays; and other types, void included, as null.
     */
    private static Object empty(Class<?> type) {
        if (type == boolean.class) {
            return false;
        }
        if (type == int.class) {
            return -1;
        }
        if (type == long.class) {
            return -1L;
        }
        if (type == float.class) {
            return -1f;
        }
        return type.isArray() ? java.lang.reflect.Array.newInstance(type.getComponentType(), 0) : null;
    }

    /** An output line that sleeps for as long as the written audio would play. */
    private static final class Output implements InvocationHandler {
        /**
         * Defaults that apply until open passes a format and, optionally, a buffer size.
         */
        private AudioFormat format = ((DataLine.Info) OUTPUT).getFormats()[0];
        private int bufferSize = 44100;
        private boolean open;
        private boolean running;
        private long frames;

        @Override
        public Object invoke(Object self, java.lang.reflect.Method method, Object[] args)
                throws InterruptedException {
            switch (method.getName()) {
                case "open":
                    // open() with no arguments keeps both defaults, open(format) keeps the buffer
                    // size, and open(format, size) sets both.
                    if (args != null) {
                        format = (AudioFormat) args[0];
                        bufferSize = args.length > 1 ? (Integer) args[1] : bufferSize;
                    }
                    open = true;
                    return null;
                case "close":
                    open = false;
                    return null;
                case "start":
                case "stop":
                    // start and stop share one case; only start sets running.
                    running = method.getName().equals("start");
                    return null;
                case "write":
                    int length = (Integer) args[2];
                    // Counts whole frames: at 4 bytes per frame, writing 4410 bytes adds 1102
                    // frames and sleeps 1000 * 4410 / 4 / 44100 = 25 ms.
                    frames += length / format.getFrameSize();
                    Thread.sleep((long) (1000L * length / format.getFrameSize() / format.getFrameRate()));
                    return length;
                case "isOpen":
                    return open;
                case "isRunning":
                case "isActive":
                    return running;
                case "available":
                case "getBufferSize":
                    // available always reports the full buffer, so writers never wait for space.
                    return bufferSize;
                case "getFormat":
                    return format;
                case "getFramePosition":
                    return (int) frames;
                case "getLongFramePosition":
                    return frames;
                case "getMicrosecondPosition":
                    // At 44100 frames per second, 44100 frames give 1,000,000 microseconds.
                    return (long) (frames * 1000000L / format.getFrameRate());
                case "getLineInfo":
                    return OUTPUT;
                case "getControls":
                    return new Control[0];
                case "getControl":
                    // Unsupported controls are reported with IllegalArgumentException, as the Line
                    // API expects, and getControls lists none.
                    throw new IllegalArgumentException("no controls");
                default:
                    return empty(method.getReturnType());
            }
        }
    }
}
