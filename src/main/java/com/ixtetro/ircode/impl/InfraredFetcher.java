package com.ixtetro.ircode.impl;

import android.content.Context;

import com.ixtetro.database.DataBaseManager;
import com.ixtetro.ircode.IInfraredFetcher;
import com.ixtetro.remote.entity.AirMode;
import com.ixtetro.remote.entity.AirPower;
import com.ixtetro.remote.entity.AirRemoteState;
import com.ixtetro.remote.entity.AirTemp;
import com.ixtetro.remote.entity.AirWindAmount;
import com.ixtetro.remote.entity.Infrared;
import com.ixtetro.remote.entity.Key;
import com.ixtetro.remote.entity.Remote;

import java.util.List;

/**
 * Takes the frames from the downloaded remote's keys. For an air conditioner remote (type 2) it
 * also follows what each key does to the appliance (power 800, temperature up 811 and down 812,
 * mode 832, fan speed 833) and keeps that state in DataBaseManager.
 */
public class InfraredFetcher implements IInfraredFetcher {
    private static final int TYPE_AIR = 2;
    private static final int KEY_POWER = 800;
    private static final int KEY_TEMP_UP = 811;
    private static final int KEY_TEMP_DOWN = 812;
    private static final int KEY_MODE = 832;
    private static final int KEY_WIND = 833;

    public InfraredFetcher(Context context) {
    }

    @Override
    public List<Infrared> fetchInfrareds(Remote remote, Key key) {
        if (remote == null || key == null) {
            return null;
        }
        if (remote.getType() == TYPE_AIR && remote.getId() != null) {
            AirRemoteState state = getAirRemoteStatus(remote);
            apply(state, key.getType());
            DataBaseManager.getInstance().saveAirRemoteState(remote.getId(), state);
        }
        return key.getInfrareds();
    }

    @Override
    public List<Infrared> fetchAirTestInfrareds(Remote remote, Key key) {
        if (remote == null || key == null) {
            return null;
        }
        return key.getInfrareds();
    }

    /** The kept state of an air conditioner remote; a new state when none was kept yet. */
    public AirRemoteState getAirRemoteStatus(Remote remote) {
        if (remote == null) {
            return null;
        }
        AirRemoteState state = DataBaseManager.getInstance().getAirRemoteState(remote.getId());
        return state != null ? state : new AirRemoteState();
    }

    private static void apply(AirRemoteState state, int keyType) {
        switch (keyType) {
            case KEY_POWER:
                state.setPower(state.getPower() == AirPower.POWER_ON ? AirPower.POWER_OFF : AirPower.POWER_ON);
                break;
            case KEY_TEMP_UP:
                state.setTemp(step(AirTemp.values(), state.getTemp(), 1, false));
                break;
            case KEY_TEMP_DOWN:
                state.setTemp(step(AirTemp.values(), state.getTemp(), -1, false));
                break;
            case KEY_MODE:
                state.setMode(step(AirMode.values(), state.getMode(), 1, true));
                break;
            case KEY_WIND:
                state.setWind_amount(step(AirWindAmount.values(), state.getWind_amount(), 1, true));
                break;
            default:
                break;
        }
    }

    /** The value delta places on; wraps round when asked, else stops at the ends. */
    private static <T extends Enum<T>> T step(T[] values, T current, int delta, boolean wrap) {
        int index = current.ordinal() + delta;
        if (wrap) {
            index = (index + values.length) % values.length;
        } else {
            index = Math.max(0, Math.min(values.length - 1, index));
        }
        return values[index];
    }
}
