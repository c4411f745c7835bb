package com.google.android.gms.internal.auth;

import sun.misc.Unsafe;

final class zzgw extends zzgy {
    zzgw(Unsafe unsafe) {
        super(unsafe);
        return;
    }

    /**
     * Doubles are read through the 64-bit accessor and reinterpreted bit for bit.
     */
    @Override
    public final double zza(Object o, long l) {
        return Double.longBitsToDouble(this.zzj(o, l));
    }

    @Override
    public final float zzb(Object o, long l) {
        return Float.intBitsToFloat(this.zzi(o, l));
    }

    @Override
    public final void zzc(Object o, long l, boolean v) {
        // Whether zzgz.access$16600 or zzgz.access$16700 is used depends on the flag zzgz.zza, and
        // zzf below uses the same flag.
        if (zzgz.zza) {
            zzgz.access$16600(o, l, v);
        } else {
            zzgz.access$16700(o, l, v);
        }
        return;
    }

    @Override
    public final void zzd(Object o, long l, double d) {
        // doubleToLongBits stores every NaN as one canonical bit pattern.
        this.zzn(o, l, Double.doubleToLongBits(d));
        return;
    }

    @Override
    public final void zze(Object o, long l, float f) {
        this.zzm(o, l, Float.floatToIntBits(f));
        return;
    }

    @Override
    public final boolean zzf(Object o, long l) {
        boolean value = zzgz.zza ? zzgz.access$16800(o, l) : zzgz.access$16900(o, l);
        return value;
    }
}
