package com.ixtetro.client;

import com.ixtetro.remote.entity.Brand;
import com.ixtetro.remote.entity.MatchPage;
import com.ixtetro.remote.entity.Page;
import com.ixtetro.remote.entity.Remote;

import java.util.List;

/**
 * Client of the IR code library (brands, remotes, keys, codes). Every answer arrives on the main
 * thread with a code, 0 for success and -1 when the library could not be reached or read.
 */
public interface IRemoteClient {

    interface CallbackOnBrandLoaded {
        void onBrandLoaded(int errcode, List<Brand> brands);
    }

    interface CallbackOnSearchDone {
        void onSearchDone(int errcode, List<Remote> remotes);
    }

    /** 6001 means the keys tested so far single out one remote. */
    interface CallbackOnMatchDone {
        void onMatchDone(int errcode, List<Remote> remotes);
    }

    interface CallbackOnAutoMatchDone {
        void onAutoMatchDone(int errcode, List<Remote> remotes);
    }

    interface CallBackOnRemoteDownloaded {
        void onRemoteDownloaded(int errcode, Remote remote);
    }

    /** Brands of an appliance type (1 TV, 2 air conditioner), from index from, filtered by keyword ("" = all). */
    void getDataBrands(int applianceType, int from, String keyword, CallbackOnBrandLoaded callback);

    /** Remotes of the page's brand and appliance type. */
    void searchOfficial(Page page, CallbackOnSearchDone callback);

    /** Candidates for the next key to test (page.next_key is updated from the answer). */
    void exactMatchReomtes(MatchPage page, CallbackOnMatchDone callback);

    /** One page of air conditioner remotes of the page's brand to try in turn. */
    void autoMatchRemotes(Page page, CallbackOnAutoMatchDone callback);

    /** The whole remote with its keys and codes. */
    void download_reomte(String remoteId, CallBackOnRemoteDownloaded callback);
}
