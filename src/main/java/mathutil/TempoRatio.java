package mathutil;

public class TempoRatio {

    /**
     * The WSOLA tempo that plays a loop recorded at bpmOriginal at the speed of bpm: 120 over 100
     * gives 1.2 (faster, shorter). A bpm left out (0) gives 1.0, meaning no stretch.
     */
    public static double ratio(int bpm, int bpmOriginal) {
        if (bpm <= 0 || bpmOriginal <= 0) return 1.0;
        return (double) bpm / bpmOriginal;
    }
}
