/*
 * Builds boolean criteria from text and keeps them in one static table keyed by name, filled from
 * a config property or by direct registration. init splits the property into name=[expression]
 * entries and passes them to initCriterionList, which parses each value through parseCriterion and
 * registerCriterion. An expression has an optional leading '!', square brackets, and either one
 * term or two terms joined by '&' or '|'. A term is host, path, port or clientip with '=' and a
 * value, a '*' for always-true, or the name of a criterion already in the table. Both loaders
 * clear the table first, so each load replaces every earlier entry.
 */
package com.caltarex.proxylet.ac.constraints.criterion;

import alcatel.tess.hometop.gateways.logger.Logger;
import alcatel.tess.hometop.gateways.utils.Config;
import alcatel.tess.hometop.gateways.utils.ConfigException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * this class holds predefined criteria and provides methods to build and
 * manipulate criteria like: parse, register, remove, get, list.
 */
public class CriterionManager {
  /**
   * Config key whose value is a comma-separated list of name=[expression] entries, read by init.
   */
  public final static String CNF_CRITERIA = "gwutils.http.filters.criteria";
  private static char AND = '&';
  private static char OR = '|';
  private static char NOT = '!';
  private static char EQUAL = '=';

  /**
   * Shared registry used by every static method here; the parser also resolves bare names against
   * it, so a criterion can only refer to entries already registered.
   */
  private static Hashtable criteria = new Hashtable();

  public static void init(Config props) throws ConfigException {
    removeCriteria();
    String cfgCriteria = props.getString(CNF_CRITERIA, null);
    if (cfgCriteria == null) return;

    ArrayList list = new ArrayList();
    try {
      StringTokenizer st = new StringTokenizer(cfgCriteria, ",");
      while (st.hasMoreTokens()) {
        String s = st.nextToken().trim();
        int i = s.indexOf('=');
        // An entry is rejected unless it has an '=' that is neither its first nor its last
        // character, so name and value are non-empty before trimming and initCriterionList always
        // finds the '=' it splits on.
        if ((i == -1) || (i == 0) || (i == s.length() - 1))
          throw new CriterionException(20, s);
        list.add(s);
      }
      initCriterionList(list);
    } catch (Exception e) {
      // Any failure, including a CriterionException from parsing, is rethrown as a ConfigException
      // carrying only its message; entries registered before the failure stay in the table.
      throw new ConfigException(props.getName(), CNF_CRITERIA, e.getMessage());
    }
  }

  /**
   * Registers entries in an order that lets each one name others defined anywhere in the list,
   * reordering the caller's list in place; the parameter shadows the static table, which is why
   * the table is reached through the class name. Example with [a=[b], b=[host=x]]: a fails with an
   * unknown reference and moves to the end, giving [b=..., a=...] with tmp 1; b registers, i
   * becomes 1 and tmp 0; a now resolves, i becomes 2 and the remaining size 0 ends the loop.
   */
  public static void initCriterionList(ArrayList criteria)
      throws CriterionException {
    removeCriteria();
    String criterion;
    int i = 0;
    int tmp = 0;
    while (true) {
      int size = criteria.size() - i;
      if (size == 0)
        return;
      // Every remaining entry has failed in a row without any success in between, so further
      // passes cannot resolve anything: a name is undefined or entries refer to each other in a
      // cycle.
      if (size == tmp)
        throw new CriterionException(11,
            "Inconsistent criterion list");
      criterion = (String) criteria.get(i);
      int k = criterion.indexOf('=');
      // Splits at the first '=', so the value keeps any later '=' signs, as in name "web" and
      // value "[host=x]" from "web=[host=x]".
      String name = criterion.substring(0, k).trim();
      String val = criterion.substring(k + 1).trim();
      try {
        // Checked before parsing so a repeated name fails at once instead of silently replacing
        // the earlier definition.
        if (CriterionManager.criteria.get(name) != null) {
          throw new CriterionException(11,
              "Criterion defined twice: " + name);
        }
        registerCriterion(name, val);
        i++;
        tmp = 0;
      } catch (CriterionException e) {
        // Only error 10, which makeCriterion raises for a bare name not yet in the table, is
        // retried; any other parse error aborts the whole load.
        if (e.getErrorId() != 10)
          throw e;
        Logger.log(3, "unknown reference: " + e.getMessage());
        // we bring it back at the end of the list
        Object o = criteria.remove(i);
        criteria.add(o);
        tmp++; // count consecutive unresolved entries
        // i is not incremented: the next pass retries with the following
        // entry, until every remaining entry has failed in a row
      }
    }
  }

  /************************************************************
   * let the user register user defined criteria, with an associated name user
   * will be able to get a referenced criterion in addition to literal ones.
   ************************************************************/

  public static void registerCriterion(String name, Criterion criterion) {
    // Hashtable.put replaces an existing entry of the same name without notice and rejects a null
    // name or criterion with a NullPointerException.
    criteria.put(name, criterion);
  }

  public static Criterion removeCriterion(String name) {
    return (Criterion) criteria.remove(name);
  }

  public static void removeCriteria() {
    criteria.clear();
  }

  public static Criterion getCriterion(String name) {
    return (Criterion) criteria.get(name);
  }

  public static Enumeration getCriteria() {
    return criteria.keys();
  }

  /************************************************************
   * let the user register user defined criteria described with a string
   * representation.
   ************************************************************/

  public static void registerCriterion(String name, String criterion)
      throws CriterionException {
    registerCriterion(name, parseCriterion(criterion));
  }

  public static Criterion parseCriterion(String criterion)
      throws CriterionException {

    criterion = criterion.trim();
    if (criterion.length() == 0)
      throw new CriterionException(20, criterion);
    boolean not = false;
    // A leading '!' negates the whole bracketed expression and is removed before the bracket
    // check.
    if (criterion.charAt(0) == NOT) {
      not = true;
      criterion = criterion.substring(1).trim();
    }
    // The shortest accepted form is one character inside brackets, such as "[*]"; "[ ]" passes
    // here but fails later on an empty term.
    if (criterion.length() < 3)
      throw new CriterionException(20, criterion);

    if ((criterion.charAt(0) != '[')
        || (criterion.charAt(criterion.length() - 1) != ']'))
      throw new CriterionException(20, criterion);

    criterion = criterion.substring(1, criterion.length() - 1).trim();

    // Only the first '&' or '|' is used as the split point; the right-hand side is passed whole to
    // makeCriterion.
    int and = criterion.indexOf(AND);
    int or = criterion.indexOf(OR);

    if ((and != -1) && (or != -1)) {
      // mixing AND and OR in one expression is rejected as ambiguous
      throw new CriterionException(20, criterion);
    }

    Criterion crit = null;
    if (and == -1) {
      if (or == -1) {
        crit = makeCriterion(criterion);
      } else {
        // An operator at the end leaves an empty right-hand term, rejected here; one at the start
        // leaves an empty left term, which makeCriterion rejects.
        if (or == criterion.length() - 1)
          throw new CriterionException(20, criterion);
        Criterion c1 = makeCriterion(criterion.substring(0, or).trim());
        Criterion c2 = makeCriterion(criterion.substring(or + 1).trim());
        crit = LogicalORCriterion.getInstance(c1, c2);
      }
    } else {
      if (and == criterion.length() - 1)
        throw new CriterionException(20, criterion);
      Criterion c1 = makeCriterion(criterion.substring(0, and).trim());
      Criterion c2 = makeCriterion(criterion.substring(and + 1).trim());
      crit = LogicalANDCriterion.getInstance(c1, c2);
    }
    // Negation is applied after the AND or OR is built, so "![a|b]" means not (a or b).
    if (not)
      crit = LogicalNOTCriterion.getInstance(crit);
    return crit;
  }

  private static Criterion makeCriterion(String criterion)
      throws CriterionException {
    if (criterion.length() == 0)
      throw new CriterionException(20, criterion);
    Criterion c = null;
    int i = criterion.indexOf(EQUAL);
    // A term without '=' is either the '*' wildcard or a lookup of a registered name; a miss
    // raises error 10, which initCriterionList treats as retryable.
    if (i == -1) {
      if ("*".equals(criterion))
        return TrueCriterion.getInstance();
      // if not this, it could refer to a user defined Criterion:
      c = (Criterion) criteria.get(criterion);
      if (c == null)
        throw new CriterionException(10,
            criterion);
      return c;
    }
    // A trailing '=' is rejected here, while a leading '=' yields an empty name that falls through
    // to the unknown-name error below.
    if (i == criterion.length() - 1)
      throw new CriterionException(20, criterion);
    String name = criterion.substring(0, i).trim();
    String value = criterion.substring(i + 1).trim();
    // Keys are compared case-insensitively, so "HOST=x" and "host=x" build the same kind of
    // criterion; the value keeps its case.
    if ("host".equals(name.toLowerCase()))
      c = HostCriterion.getInstance(value);
    else if ("path".equals(name.toLowerCase()))
      c = PathCriterion.getInstance(value);
    else if ("port".equals(name.toLowerCase()))
      c = PortCriterion.getInstance(value);
    else if ("clientip".equals(name.toLowerCase()))
      c = ClientIPCriterion.getInstance(value);
    else
      throw new CriterionException(20, criterion);
    return c;
  }
}
