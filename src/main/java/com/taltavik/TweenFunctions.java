package com.taltavik;

/**
 * Easing curves for tweening a value from start to end over a duration.
 */
public class TweenFunctions {

    /**
     * Cubic ease in and out: slow at both ends, fastest halfway. At time 0 the result is start, at
     * time >= duration it is end; halfway it is the midpoint.
     */
    public static class Cubic {
        public static float tween(float start, float end, float time, float duration) {
            if (duration <= 0 || time >= duration) return end;
            if (time <= 0) return start;
            float change = end - start;
            float t = time / (duration / 2);
            if (t < 1) {
                return change / 2 * t * t * t + start;
            }
            t -= 2;
            return change / 2 * (t * t * t + 2) + start;
        }
    }
}
