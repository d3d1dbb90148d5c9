package com.jalrerex.jhatpat.Interface;

/**
 * Single-method callback that implementers run for the offers list.
 */
public interface OffersListInterface {
    void onOffersList();
}
