/*
 * Models every value that can cross the network as one of eight immutable records: scalars, a
 * list-backed Arr and a string-keyed Obj that nest other values, Vec3 with three doubles, and Cf
 * with twelve. Because the interface is sealed, MLuaNetworkSerializer's instanceof chains and tag
 * switch cover the full set. Adding a record means adding a case to both conversions and both wire
 * directions.
 */
package dev.alrabex.minecraft.network;

import java.util.List;
import java.util.Map;

public sealed interface MLuaNetworkValue permits
        MLuaNetworkValue.Nil,
        MLuaNetworkValue.Bool,
        MLuaNetworkValue.Num,
        MLuaNetworkValue.Str,
        MLuaNetworkValue.Arr,
        MLuaNetworkValue.Obj,
        MLuaNetworkValue.Vec3,
        MLuaNetworkValue.Cf {
    record Nil() implements MLuaNetworkValue {}

    record Bool(boolean value) implements MLuaNetworkValue {}

    record Num(double value) implements MLuaNetworkValue {}

    record Str(String value) implements MLuaNetworkValue {}

    record Arr(List<MLuaNetworkValue> values) implements MLuaNetworkValue {}

    record Obj(Map<String, MLuaNetworkValue> values) implements MLuaNetworkValue {}

    record Vec3(double x, double y, double z) implements MLuaNetworkValue {}

    record Cf(
            double x, double y, double z,
            double r00, double r01, double r02,
            double r10, double r11, double r12,
            double r20, double r21, double r22) implements MLuaNetworkValue {}
}
