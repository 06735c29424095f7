/*
 * Declares four top-level caches that are created once, when the file is initialised.
 */
package serialization.poly

import app.converters.MappingFunction
import app.converters.ValueConverter
import com.google.android.gms.internal.ads.g72
import com.google.android.gms.internal.ads.ux2

// qj.m_2.a selects which implementation backs each cache.
@JvmField
val cache: qj.t1_2 = if (qj.m_2.a) qj.r_2(MappingFunction(8)) else ux2(MappingFunction(8))

@JvmField
val secondaryCache: qj.t1_2 = if (qj.m_2.a) qj.r_2(MappingFunction(9)) else ux2(MappingFunction(9))

/**
 * The converter caches wrap ValueConverter 11 and 12, not MappingFunction 8 and 9, and use g72
 * instead of ux2 as the alternative implementation.
 */
@JvmField
val converterCache: qj.h1_2 = if (qj.m_2.a) qj.r_2(ValueConverter(11)) else g72(ValueConverter(11))

@JvmField
val secondaryConverterCache: qj.h1_2 = if (qj.m_2.a) qj.r_2(ValueConverter(12)) else g72(ValueConverter(12))
