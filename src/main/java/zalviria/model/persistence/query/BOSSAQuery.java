/*
 * Collects the parts of a JPA Criteria query for an entity named by its class name: a root,
 * predicates, ordering, grouping, distinct fields, a row limit and named-query filters. The
 * criteria builder and root come from the EntityManager of the injected GenericDAOImpl, so
 * setGenericDAOImpl must run before addBaseEntity, and addBaseEntity before addFilter. addFilter
 * turns a dotted attribute path, a value and an operation code into a Predicate, which callers may
 * combine with groupFilterOR or groupFilterAND and then store with addQuery.
 */
package zalviria.model.persistence.query;

import zalviria.constants.Constants;
import zalviria.model.persistence.dao.GenericDAOImpl;
import zalviria.util.JpaUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Service;

@Service
@Configuration
public class BOSSAQuery<T extends Serializable> {
   
   /**
    * Root from the query built by constructRoot; addFilter resolves every path against it, and
    * initialize does not reset it.
    */
   private Root<T> root;
   private List<Predicate> predicates;
   /**
    * Named-query filter values keyed by name in insertion order; typeClauseNamedQuery holds their
    * operation codes at the matching positions, so names should stay unique: a repeated name
    * replaces its value but still appends a code.
    */
   private LinkedHashMap<String,Object> filtersNamedQuery;
   private List<Integer> typeClauseNamedQuery;
   private String nameOfNamedQuery;
   private List<Integer> tipoClausulas;
   private List<String> groupsBy;
   private List<String> listDistincts;
   /**
    * Order-by attribute mapped to its ascending flag, kept in the order first added.
    */
   private LinkedHashMap<String,Boolean> filtroOrder;
   private String campoCOUNT;
   private Boolean distinct;
   private Set<String> listaAgrupadorOR;
   /**
    * Stays 0 until adicionarMaxResult or setMaxResult sets it.
    */
   private int maxResult;
   /**
    * Builder cached by addBaseEntity; the non-date branches of addFilter and both grouping methods
    * read this field instead of fetching one, so they need addBaseEntity to have run.
    */
   private CriteriaBuilder cb;
   private String canonicalName;
   /**
    * String view of the last path built by addFilter; each call overwrites it.
    */
   private Expression<String> expression;
   private GenericDAOImpl<T> genericDAOImpl;
   

   
   public BOSSAQuery() {
            initialize();
   }
   
   /**
    * Gives every collection a new empty instance and sets distinct to false; root, cb, the names,
    * maxResult and the DAO keep their values.
    */
   private void initialize() {
      this.predicates = new ArrayList<Predicate>();
      this.filtersNamedQuery = new LinkedHashMap<String,Object>();
      this.typeClauseNamedQuery = new ArrayList<Integer>();
      this.tipoClausulas = new ArrayList<Integer>();
      this.filtroOrder = new LinkedHashMap<String,Boolean>();
      this.groupsBy = new ArrayList<String>();
      this.listDistincts = new ArrayList<String>();
      this.listaAgrupadorOR = new LinkedHashSet<String>();
      this.setDistinct(false);
   }
   
   /**
    * The value goes under the filter name and the code is appended, so both grow together in call
    * order.
    */
   public void addFilterNamedQuery(String filtro,Object valueObject,int tipoOperacao) throws Exception {

      try {
       getFiltrosNamedQuery().put(filtro, valueObject);
       getTipoClausulaNamedQuery().add(tipoOperacao);

      } catch (Exception e) {
         throw e;
      }
}
   
   
   /*
    * Operation codes: 1 like, 2 like suffix, 3 like prefix, 4 equal, 5 in, 11 not in,
    * 6 between, 7 greater than, 9 greater or equal, 8 less than, 10 less or equal.
    */
   public Predicate addFilter(String filtro,Object valueObject,int tipoOperacao) throws Exception {
     
      // Resolves filtro on the root, builds a string view of it, then picks the predicate by
      // operation code. The predicate is returned, not stored, so it must go to addQuery directly
      // or inside a group. An unknown code, or an empty IN or NOT IN array, yields null.
      try {
       Path<T> path = JpaUtil.getPath(getRoot(), filtro);
         Predicate filterCondition = null;
         
         // Dates become text through the DATE_FORMAT function, lowercased, so the LIKE codes can
         // match part of a date; other types are cast to String.
         if(path.getJavaType().getName().equals("java.util.Date")) {
            Expression<String> dateStringExpr = getCriteriaBuilder().function("DATE_FORMAT",String.class, path ,
                  getCriteriaBuilder().literal("%d/%m/%Y %r"));
            expression = getCriteriaBuilder().lower(dateStringExpr);
         }else {
            expression = path.as(String.class);
         }
         
            String value = "";
            Date data = null;
            String wildCard = "%";

            // Example: valueObject "abc" becomes "%abc%", matching any value that contains abc.
            if (tipoOperacao == Constants.OPERATION_LIKE_WILDCARD_BOTH) {
               value = new StringBuilder(wildCard).append(valueObject).append(wildCard).toString();
               filterCondition = cb.like(expression,value);

            } else if (tipoOperacao == Constants.OPERATION_LIKE_WILDCARD_LEFT) {
               // "abc" becomes "%abc", so only values ending in abc match.
               value = new StringBuilder(wildCard).append(valueObject).toString();
               filterCondition = cb.like(expression,value);

            } else if (tipoOperacao == Constants.OPERATION_LIKE_WILDCARD_RIGHT) {
               // "abc" becomes "abc%", so only values starting with abc match.
               value = valueObject+wildCard;
               filterCondition = cb.like(expression,value);

            } else if (tipoOperacao == Constants.OPERATION_EQUAL) {
               value = String.valueOf(valueObject);
               // A Date value is compared with the raw path, not the formatted text; any other
               // value, null included, is compared as its String.valueOf form, so null becomes the
               // text "null".
               filterCondition = valueObject instanceof Date ? cb.equal(path, valueObject) : cb.equal(expression,value);

            } else if (tipoOperacao == Constants.OPERATION_IN) {
               String[] values = null;
               // Accepts a String[] or a single String; any other type fails the cast with
               // ClassCastException.
               if (valueObject instanceof String[]) {
                  values = (String[]) valueObject;
               }else{
                  values = new String[1];
                  values[0] = (String) valueObject;
               }
               if (values.length > 0)
                  filterCondition = expression.in(Arrays.asList(values));
               
            } else if (tipoOperacao == Constants.OPERATION_NOT_IN) {
               String[] values = null;
               if (valueObject instanceof String[]) {
                  values = (String[]) valueObject;
               }else{
                  values = new String[1];
                  values[0] = (String) valueObject;
               }
               // Same inputs as IN, with the IN predicate negated.
               if (values.length > 0){
                   filterCondition = cb.not(expression.in(Arrays.asList(values)));
               }

            } else if (tipoOperacao == Constants.OPERATION_BETWEEN) {

               // Expects a Date[] whose first two elements are the inclusive start and end; a
               // shorter array throws ArrayIndexOutOfBoundsException.
               Date[] values = (Date[]) valueObject;
               Date dataInicio = values[0];
               Date dataFim = values[1];

               filterCondition = cb.between(path.as(Date.class), dataInicio, dataFim);
               
            } else if (tipoOperacao == Constants.OPERATION_GREATER_THAN) {

                  if (valueObject instanceof Date){
                     data = (Date) valueObject;
                      filterCondition = cb.greaterThan(path.as(Date.class), data);
                  }else{
                     // Non-date values compare as strings, so the order is lexicographic: "10"
                     // counts as less than "9".
                     value = String.valueOf(valueObject);
                     filterCondition = cb.greaterThan(path.as(String.class),value);
                  }

               } else if (tipoOperacao == Constants.OPERATION_GREATER_EQUAL_THAN) {

                  if (valueObject instanceof Date){
                     data = (Date) valueObject;
                      filterCondition = cb.greaterThanOrEqualTo(path.as(Date.class), data);
                  }else{
                     value = String.valueOf(valueObject);
                     filterCondition = cb.greaterThanOrEqualTo(path.as(String.class),value);
                  }

               }  else if (tipoOperacao == Constants.OPERATION_LESS_THAN) {

                  if (valueObject instanceof Date){
                     data = (Date) valueObject;
                      filterCondition = cb.lessThan(path.as(Date.class), data);
                  }else{
                     value = String.valueOf(valueObject);
                     filterCondition = cb.lessThan(path.as(String.class),value);
                  }

               } else if (tipoOperacao == Constants.OPERATION_LESS_EQUAL_THAN) {

                  if (valueObject instanceof Date){
                     data = (Date) valueObject;
                      filterCondition = cb.lessThanOrEqualTo(path.as(Date.class), data);
                  }else{
                     value = String.valueOf(valueObject);
                     filterCondition = cb.lessThanOrEqualTo(path.as(String.class),value);
                  }
               }
            
      return filterCondition;

      } catch (Exception e) {
         throw e;
      }

   }
   
   


    /**
     * The result is a new predicate for addQuery or for nesting in another group.
     */
    public Predicate groupFilterOR(Predicate ...preds) throws Exception {
      return cb.or(preds);
    }
   
    public Predicate groupFilterAND(Predicate ...preds) throws Exception {
      return cb.and(preds);

    }
    
    /**
     * A repeated attribute updates its direction but keeps its first position in the order.
     */
    public void addOrderBy(String orderBy,boolean asc) throws Exception {
            
       try {            
        filtroOrder.put(orderBy, asc);
       } catch (Exception e) {
          throw e;
       }
 }
    
    /**
     * Duplicates are kept, in call order.
     */
    public void addGroupBy(String groupBy) throws Exception {
     
       try {
          groupsBy.add(groupBy);
       } catch (Exception e) {
          throw e; 
       }
 }
    
    /**
     * Any call turns distinct on, and it stays on until initialize runs again.
     */
    public void addDistinct(String campoDistinct) {
       listDistincts.add(campoDistinct);
       setDistinct(true);
    }
    
    /**
     * Only predicates added here are kept in the builder.
     */
    public void addQuery(Predicate agrupador) {
      getPredicates().add(agrupador);
    }
    
    public void addNamedQuery(String nomeConsulta) {
      setNameOfNamedQuery(nomeConsulta);
    }
    
    
    /**
     * Starts a new query: clears the collected state, caches the builder, builds the root for the
     * fully qualified class name and records that name. Errors are printed, not thrown, so after a
     * failure the root may still belong to the previous entity or be null.
     */
    public void addBaseEntity(String canonicalName) {
     
       try {
          this.initialize();
          this.cb = getCriteriaBuilder();
          this.root = constructRoot(canonicalName);
          this.setCanonicalName(canonicalName);

       } catch (Exception e) {
          e.printStackTrace();
       }
    }
    
    /**
     * Builds a root for another class name without changing this builder's state.
     */
    public Root<T> createRootCanonicalPath(String canonicalName) throws Exception {

       try {
        return constructRoot(canonicalName);

       } catch (Exception e) {
          throw e;
       }
      
    }
   
    /**
     * Fetched anew from the DAO's EntityManager on each call, which needs setGenericDAOImpl to
     * have run.
     */
    public CriteriaBuilder getCriteriaBuilder() {
   
    try {
       
       return  getGenericDAOImpl().getEntityManager().getCriteriaBuilder();
    } catch (Exception e) {
       throw e;
    } 
   
}
   
   /**
    * Loads the class with Class.forName and takes the root from a fresh CriteriaQuery, so each
    * call belongs to a separate query; an unknown name throws ClassNotFoundException.
    */
   public Root<T> constructRoot(String stringClazz) throws Exception {

      try {
         CriteriaBuilder cb =  getGenericDAOImpl().getEntityManager().getCriteriaBuilder();
         CriteriaQuery<Object> criteriaQuery = cb.createQuery();
         return criteriaQuery.from((Class<T>) Class.forName(stringClazz));

      } catch (Exception e) {
         
         throw e;

      }

   }   
   
  
public void adicionarMaxResult(int maxResult) {
    this.setMaxResult(maxResult);
}

/**
 * Returns the live list, not a copy, so changes made through it change this builder; the other
 * collection getters below behave the same way.
 */
public List<Integer> getTipoClausulas() {
   return tipoClausulas;
}

public LinkedHashMap<String, Boolean> getFiltroOrder() {
        return filtroOrder;
}

public Boolean getDistinct() {
   return distinct;
}

public void setDistinct(Boolean distinct) {
   this.distinct = distinct;
}

       
public List<String> getGroupsBy() {
   return groupsBy;
}

public String getCampoCOUNT() {
   return campoCOUNT;
}

public void setCampoCOUNT(String campoCOUNT) {
   this.campoCOUNT = campoCOUNT;
}

public Set<String> getListaAgrupadorOR() {
   return listaAgrupadorOR;
}

public int getMaxResult() {
   return maxResult;
}

public void setMaxResult(int maxResult) {
   this.maxResult = maxResult;
}

public List<String> getListDistincts() {
   return listDistincts;
}

public void setListDistincts(List<String> listDistincts) {
   this.listDistincts = listDistincts;
}

public Root<T> getRoot() {
   return root;
}

public List<Predicate> getPredicates() {
   return predicates;
}

public String getCanonicalName() {
   return canonicalName;
}

public void setCanonicalName(String canonicalName) {
   this.canonicalName = canonicalName;
}

public LinkedHashMap<String, Object> getFiltrosNamedQuery() {
   return filtersNamedQuery;
}


public List<Integer> getTipoClausulaNamedQuery() {
   return typeClauseNamedQuery;
}

public String getNameOfNamedQuery() {
   return nameOfNamedQuery;
}

public void setNameOfNamedQuery(String nameOfNamedQuery) {
   this.nameOfNamedQuery = nameOfNamedQuery;
}

public GenericDAOImpl<T> getGenericDAOImpl() {
   return genericDAOImpl;
}

public void setGenericDAOImpl(GenericDAOImpl<T> genericDAOImpl) {
   this.genericDAOImpl = genericDAOImpl;
}

   



}
