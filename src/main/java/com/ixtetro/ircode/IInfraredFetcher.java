package com.ixtetro.ircode;

import com.ixtetro.remote.entity.Infrared;
import com.ixtetro.remote.entity.Key;
import com.ixtetro.remote.entity.Remote;

import java.util.List;

/**
 * Gives the IR frames to send for a key of a remote.
 */
public interface IInfraredFetcher {

    /** Frames for a key press; for an air conditioner the press also changes its kept state. */
    List<Infrared> fetchInfrareds(Remote remote, Key key);

    /** Frames for trying a key while matching an air conditioner remote; no state is kept. */
    List<Infrared> fetchAirTestInfrareds(Remote remote, Key key);
}
