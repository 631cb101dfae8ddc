package com.evrerex.does.speedearning.Dao;

/**
 * A lead given a service that has not expired yet; the same row as a lead list's.
 */
public class FinalisedNotExpDAO extends NewLeadListDAO {
}
