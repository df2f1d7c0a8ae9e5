package rm.com.audiowave;

public final class R { private R() {}
  public static final class attr { private attr() {}

    public static final int animateExpansion = 2130903087;
    public static final int chunkHeight = 2130903203;
    public static final int chunkRadius = 2130903204;
    public static final int chunkSpacing = 2130903205;
    public static final int chunkWidth = 2130903206;
    public static final int minChunkHeight = 2130903614;
    public static final int progress = 2130903693;
    public static final int touchable = 2130903893;
    public static final int waveColor = 2130903921; }

  public static final class styleable { private styleable() {}

    public static final int AudioWaveView_animateExpansion = 0;
    public static final int AudioWaveView_chunkHeight = 1;
    public static final int AudioWaveView_chunkRadius = 2;
    public static final int AudioWaveView_chunkSpacing = 3;
    public static final int AudioWaveView_chunkWidth = 4;
    public static final int AudioWaveView_minChunkHeight = 5;
    public static final int AudioWaveView_progress = 6;
    public static final int AudioWaveView_touchable = 7;
    public static final int AudioWaveView_waveColor = 8;
    public static final int[] AudioWaveView = new int[] { 2130903087, 2130903203, 2130903204, 2130903205, 2130903206, 2130903614, 2130903693, 2130903893, 2130903921 }; }
}
