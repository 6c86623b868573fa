package zalviria.model.persistence.dao;

import zalviria.constants.Constants;
import zalviria.model.persistence.query.BOSSAQuery;
import zalviria.util.JpaUtil;
import zalviria.util.ObjectUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.Selection;
import javax.persistence.metamodel.SingularAttribute;

import org.springframework.stereotype.Repository;

/**
 * Base DAO for entity type T. The EntityManager is only set through setEntityManager, so every
 * method throws NullPointerException until it has been set.
 */
@Repository
public abstract class GenericDAOImpl<T extends Serializable> implements InterfaceGenericDAO<T> {
	
	/**
	 * One ORDER BY item is a dotted identifier path with an optional ASC or DESC in any case, with
	 * whitespace allowed around it. " name desc" and "a.b ASC" match; "lower(name)", "name, id" or
	 * anything with quotes or semicolons does not, because items are pasted into JPQL text.
	 */
	private static final Pattern ORDER_ITEM = Pattern.compile(
			"\\s*\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*(\\.\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*)*(\\s+(?i:ASC|DESC))?\\s*");

	private EntityManager entityManager;

	/**
	 * Returns the item unchanged so it can be used inline; a non-matching item aborts the whole
	 * query with IllegalArgumentException.
	 */
	private static String checkOrderItem(String order) {
		if (!ORDER_ITEM.matcher(order).matches()) {
			throw new IllegalArgumentException("Invalid ORDER BY item: " + order);
		}
		return order;
	}

	/**
	 * Método onde chama o método "persist" do EntityManager para salvar um objeto
	 * no banco
	 * 
	 * @param bean
	 * @return o objeto que foi salvo
	 * @throws Exception
	 */
	@Override
	public T save(T bean) throws Exception {
		try {
			// persist makes the passed instance itself managed, so the argument is returned. The
			// stack trace is printed before the same exception is rethrown.
			getEntityManager().persist(bean);
			return bean;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Método onde chama o método "persist" do EntityManager para salvar uma lista
	 * de objetos no banco
	 * 
	 * @param beans
	 * @return list salva
	 * @throws Exception
	 */
	@Override
	public List<T> saveEntities(List<T> beans) throws Exception {

		try {
			// Persists in list order; if one element fails, earlier ones remain managed in the
			// persistence context. A null list throws NullPointerException.
			for (T bean : beans) {
				getEntityManager().persist(bean);
			}
			return beans;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Método onde chama o método "merge" do EntityManager para salvar um objeto no
	 * banco
	 * 
	 * @param bean
	 * @return o objeto que foi atualizado
	 * @throws Exception
	 */
	@Override
	public T update(T bean) throws Exception {

		try {
			// merge returns a managed copy and the argument stays detached, so callers must use
			// the returned object.
			return getEntityManager().merge(bean);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Método para destruir a entidade passada, deleta
	 * 
	 * @param bean
	 * @throws Exception
	 */
	@Override
	public void delete(T bean) throws Exception {

		try {
			// remove accepts only managed instances and throws IllegalArgumentException for a
			// detached one, so the bean is merged first.
			bean = getEntityManager().merge(bean);
			getEntityManager().remove(bean);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

	}

	/**
	 * Método onde chama o método "merge" do EntityManager para deletar uma list no
	 * banco
	 * 
	 * @param beans
	 * @throws Exception
	 */
	@Override
	public void deleteEntities(List<T> beans) throws Exception {

		try {
			for (T bean : beans) {
				bean = getEntityManager().merge(bean);
				// Flushes pending changes, including the previous element's removal, before the
				// next remove is queued.
				getEntityManager().flush();
				getEntityManager().remove(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

	}

	/**
	 * Método genérico para buscar entities
	 * 
	 * @param clazz
	 * @return retorna uma lista de entidades
	 */
	@Override
	public List<T> getEntities(Class<?> clazz) {
		// The entity is named in JPQL by the class's canonical name; all rows are returned without
		// ordering.
		return getEntityManager()
				.createQuery(
						new StringBuilder("SELECT tableEntidade FROM ").append(clazz.getCanonicalName())
								.append(" tableEntidade").toString())
				.getResultList();
	}

	/**
	 * Método genérico para buscar entities ordenada por atributo
	 * 
	 * @param clazz
	 * @param orders
	 * @return retorna uma lista de entidades ordenadas
	 */
	@Override
	public List<T> getEntities(Class<?> clazz, List<String> orders) {

		String orderby = "";

		// With a null or empty list the query has no ORDER BY clause.
		if (orders != null && !orders.isEmpty()) {

			StringBuilder builder = new StringBuilder();

			builder.append("ORDER BY ");

			String virgula = ",";

			int i = 0;

			for (String order : orders) {
				// A comma follows every item but the last: ["name", "id DESC"] gives "ORDER BY
				// name,id DESC".
				if (i == orders.size() - 1) {
					virgula = "";
				}

				builder.append(checkOrderItem(String.valueOf(order))).append(virgula);
				i++;
			}

			orderby = builder.toString();

		}
		return getEntityManager().createQuery(new StringBuilder("SELECT tableEntidade FROM ").append(clazz.getCanonicalName()).append(" tableEntidade ").append(orderby).toString())
				.getResultList();
	}

	/**
	 * Método genérico para buscar entities
	 * 
	 * @param clazz
	 * @return retorna uma lista de entidades, possibilitando aplicar FIRST e
	 *         PAGESIZE
	 * @throws Exception
	 */
	@Override
	public List<T> getEntities(Class<?> clazz, int first, int pageSize) throws Exception {
		try {
			Query query = getEntityManager().createQuery(
					new StringBuilder("SELECT tableEntidade FROM ").append(clazz.getCanonicalName()).append(" tableEntidade").toString());

			// first is one-based. Both 1 and 0 start at row offset 0, and first 11 with pageSize
			// 10 returns offsets 10 to 19. A first below 0 gives a negative offset, which JPA
			// rejects with IllegalArgumentException.
			if (first == 0) {
				query.setFirstResult(0);
			} else {
				query.setFirstResult((first - 1));
			}

			// Definindo o pageSize da Paginação.
			query.setMaxResults(pageSize);

			return query.getResultList();
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Método genérico para contar o total da lista de entities
	 * 
	 * @param clazz
	 * @return retorna o total de entidades
	 */
	@Override
	public Long getEntitiesCOUNT(Class<?> clazz) {

		// JPQL COUNT yields a Long, so the cast holds.
		return (Long) getEntityManager().createQuery(new StringBuilder("SELECT COUNT(tableEntidade) FROM ").append(clazz.getCanonicalName())
				.append(" tableEntidade").toString()).getSingleResult();
	}

	/**
	 * Método genérico para buscar uma única classe basicamente através do PK
	 * 
	 * @param pk
	 * @param clazz
	 * @return classe válida ou nula
	 */
	protected T getEntity(Long pk, Class<?> clazz) throws Exception {

		// Returns null when no row has this key. clazz must be the entity class for T, since the
		// result is cast unchecked.
		return (T) getEntityManager().find(clazz, pk);
	}

	/**
	 * Método Genérico que busca uma lista, baseado numa namedQuery passada através
	 * da Classe BOSSAQuery
	 * 
	 * @param bossaQuery
	 * @return uma lista (List) através da namedQuery
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public List<T> findByNamedQueryList(BOSSAQuery<T> bossaQuery) throws Exception {
		Query namedQuery = null;
		List<T> lista = null;

		try {
			namedQuery = getEntityManager().createNamedQuery(bossaQuery.getNameOfNamedQuery());

			// Filters and clause codes are either both null, meaning no parameters, or both set;
			// with only one of them null, the loop below throws NullPointerException.
			if (bossaQuery.getFiltrosNamedQuery() == null && bossaQuery.getTipoClausulaNamedQuery() == null) {
				lista = namedQuery.getResultList();
			} else {
				int i = 0;

				Set<String> keys = bossaQuery.getFiltrosNamedQuery().keySet();

				// The i-th clause code pairs with the i-th key in the filter map's iteration
				// order, so both must be built in the same order.
				for (String key : keys) {

					if (bossaQuery.getTipoClausulaNamedQuery().get(i).equals(Constants.OPERATION_LIKE_WILDCARD_BOTH)) {
						// With value "abc", code 1 binds "%abc%", code 2 binds "%abc" and code 3
						// binds "abc%". These three codes always bind a String, whatever the
						// value's type.
						namedQuery.setParameter(key, "%" + bossaQuery.getFiltrosNamedQuery().get(key) + "%");
					} else if (bossaQuery.getTipoClausulaNamedQuery().get(i).equals(Constants.OPERATION_LIKE_WILDCARD_LEFT)) {
						namedQuery.setParameter(key, "%" + bossaQuery.getFiltrosNamedQuery().get(key));
					} else if (bossaQuery.getTipoClausulaNamedQuery().get(i).equals(Constants.OPERATION_LIKE_WILDCARD_RIGHT)) {
						namedQuery.setParameter(key, bossaQuery.getFiltrosNamedQuery().get(key) + "%");
					} else {
						// Every other code, including equality and IN, binds the value as given.
						namedQuery.setParameter(key, bossaQuery.getFiltrosNamedQuery().get(key));
					}
					i++;
				}
				lista = namedQuery.getResultList();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return lista;
	}

	/**
	 * Método Genérico que busca uma lista, baseado numa namedQuery passada através
	 * da Classe BOSSAQuery
	 * 
	 * @param bossaQuery
	 * @param maxResult
	 * @return uma lista de Objeto(não genérica) através da namedQuery, podendo ter o
	 *         limite da query na chamada do método
	 * @throws Exception
	 */
	protected List<?> findByNamedQueryListMaxResults(BOSSAQuery<T> bossaQuery, int maxResult) throws Exception {
		// Uses the same binding rules as findByNamedQueryList. Rows are untyped because the named
		// query may select fields instead of entities.
		Query namedQuery = null;
		List<?> lista = null;

		try {
			namedQuery = getEntityManager().createNamedQuery(bossaQuery.getNameOfNamedQuery());
			// Caps the row count; JPA rejects a negative maxResult with IllegalArgumentException.
			namedQuery.setMaxResults(maxResult);

			if (bossaQuery.getFiltrosNamedQuery() == null && bossaQuery.getTipoClausulaNamedQuery() == null) {
				lista = namedQuery.getResultList();
			} else {
				int i = 0;

				Set<String> keys = bossaQuery.getFiltrosNamedQuery().keySet();

				for (String key : keys) {

					if (bossaQuery.getTipoClausulaNamedQuery().get(i).equals(Constants.OPERATION_LIKE_WILDCARD_BOTH)) {
						namedQuery.setParameter(key, "%" + bossaQuery.getFiltrosNamedQuery().get(key) + "%");
					} else if (bossaQuery.getTipoClausulaNamedQuery().get(i).equals(Constants.OPERATION_LIKE_WILDCARD_LEFT)) {
						namedQuery.setParameter(key, "%" + bossaQuery.getFiltrosNamedQuery().get(key));
					} else if (bossaQuery.getTipoClausulaNamedQuery().get(i).equals(Constants.OPERATION_LIKE_WILDCARD_RIGHT)) {
						namedQuery.setParameter(key, bossaQuery.getFiltrosNamedQuery().get(key) + "%");
					} else {
						namedQuery.setParameter(key, bossaQuery.getFiltrosNamedQuery().get(key));
					}
					i++;
				}
				lista = namedQuery.getResultList();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return lista;
	}

	/**
	 * Método Genérico que busca uma lista, baseado numa namedQuery passada através
	 * da Classe BOSSAQuery, possibilitando aplicar FIRST e PAGESIZE
	 * 
	 * @param bossaQuery
	 * @param first
	 * @param pageSize
	 * @return uma lista de Objeto(não genérica) através da namedQuery, podendo ter o
	 *         limite da query na chamada do método, possibilitando aplicar
	 *         FIRST e PAGESIZE
	 * @throws Exception
	 */

	protected List<?> findIntervalForNamedQueryList(BOSSAQuery<T> bossaQuery, int first, int pageSize) throws Exception {
		Query namedQuery = null;
		List<?> lista = null;

		try {
			namedQuery = getEntityManager().createNamedQuery(bossaQuery.getNameOfNamedQuery());
			// Uses the same one-based first as getEntities: a first of 0 or 1 starts at offset 0.
			if (first == 0) {
				namedQuery.setFirstResult(0);
			} else {
				namedQuery.setFirstResult((first - 1));
			}
			namedQuery.setMaxResults(pageSize);
			if (bossaQuery.getFiltrosNamedQuery() == null && bossaQuery.getTipoClausulaNamedQuery() == null) {
				lista = namedQuery.getResultList();
			} else {
				int i = 0;

				Set<String> keys = bossaQuery.getFiltrosNamedQuery().keySet();

				for (String key : keys) {

					if (bossaQuery.getTipoClausulaNamedQuery().get(i).equals(Constants.OPERATION_LIKE_WILDCARD_BOTH)) {
						namedQuery.setParameter(key, "%" + bossaQuery.getFiltrosNamedQuery().get(key) + "%");
					} else if (bossaQuery.getTipoClausulaNamedQuery().get(i).equals(Constants.OPERATION_LIKE_WILDCARD_LEFT)) {
						namedQuery.setParameter(key, "%" + bossaQuery.getFiltrosNamedQuery().get(key));
					} else if (bossaQuery.getTipoClausulaNamedQuery().get(i).equals(Constants.OPERATION_LIKE_WILDCARD_RIGHT)) {
						namedQuery.setParameter(key, bossaQuery.getFiltrosNamedQuery().get(key) + "%");
					} else {
						namedQuery.setParameter(key, bossaQuery.getFiltrosNamedQuery().get(key));
					}
					i++;
				}
				lista = namedQuery.getResultList();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return lista;
	}

	/**
	 * Método Genérico que busca uma classe, baseado numa namedQuery passada através
	 * da Classe BOSSAQuery
	 * 
	 * @param bossaQuery
	 * @return o primeiro objeto encontrado através da namedQuery, ou nulo
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public T findByNamedQuery(BOSSAQuery<T> bossaQuery) throws Exception {
		Query namedQuery = null;
		List<T> lista = null;

		try {
			namedQuery = getEntityManager().createNamedQuery(bossaQuery.getNameOfNamedQuery());

			if (bossaQuery.getFiltrosNamedQuery() == null && bossaQuery.getTipoClausulaNamedQuery() == null) {
				lista = namedQuery.getResultList();
			} else {
				int i = 0;

				Set<String> keys = bossaQuery.getFiltrosNamedQuery().keySet();

				for (String key : keys) {

					if (bossaQuery.getTipoClausulaNamedQuery().get(i).equals(Constants.OPERATION_LIKE_WILDCARD_BOTH)) {
						namedQuery.setParameter(key, "%" + bossaQuery.getFiltrosNamedQuery().get(key) + "%");
					} else if (bossaQuery.getTipoClausulaNamedQuery().get(i).equals(Constants.OPERATION_LIKE_WILDCARD_LEFT)) {
						namedQuery.setParameter(key, "%" + bossaQuery.getFiltrosNamedQuery().get(key));
					} else if (bossaQuery.getTipoClausulaNamedQuery().get(i).equals(Constants.OPERATION_LIKE_WILDCARD_RIGHT)) {
						namedQuery.setParameter(key, bossaQuery.getFiltrosNamedQuery().get(key) + "%");
					} else {
						namedQuery.setParameter(key, bossaQuery.getFiltrosNamedQuery().get(key));
					}
					i++;
				}
				lista = namedQuery.getResultList();
			}
			// The whole result is fetched and its first row is returned, or null when it is empty.
			// Which row comes first depends on the named query's own ordering.
			if(!lista.isEmpty()) {
				return lista.get(0);
			}else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Método Genérico que busca uma list, baseado numa NativeQuery passada como
	 * SQL
	 * 
	 * @param sql
	 * @return uma lista (List de Object[]) através da NativeQuery
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	protected List<Object[]> findByNativeQueryList(String sql) throws Exception {
		Query query = null;
		List<Object[]> lista = null;

		try {
			// The SQL text runs exactly as given, with no parameters bound, so callers must build
			// it in full.
			query = getEntityManager().createNativeQuery(sql);
			lista = query.getResultList();

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return lista;
	}

	/**
	 * Método público para contar através dos Filtro e Entidades - usado em Steps
	 * 
	 * @param bossaQuery
	 * @return count of objects
	 * @throws Exception
	 */
	public Long findByFilterCOUNT(BOSSAQuery<T> bossaQuery) throws Exception {
		try {
			// Yields 0 without querying when no predicates have been added.
			return this.findByCriteriaCOUNT(bossaQuery);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Método usando por Classes de Facade, onde autowired um instancia do DAO. Este
	 * método passa a instancia da Classe BOSSAQuery e entidade a ser utilizado
	 * 
	 * @param entidade instância de uma entidade
	 * @param bossaQuery instância de BOSSAQuery
	 * @return uma lista de Entidades
	 * @throws Exception
	 */
	protected List<T> findByEntityList(T entidade, BOSSAQuery<T> bossaQuery) throws Exception {

		try {

			// Builds an equality filter from the sample entity. Each name/value entry from
			// mapAllAttributesFromObject becomes one EQUAL predicate, and all of them are ANDed
			// into the query.
			Root<T> root = bossaQuery.createRootCanonicalPath(entidade.getClass().getCanonicalName());

			// Only attributes declared on this class are listed; singular attributes inherited
			// from a superclass are not included.
			Set<SingularAttribute<T, ?>> attrs = root.getModel().getDeclaredSingularAttributes();

			List<String> atributos = new ArrayList<String>();

			for (SingularAttribute<T, ?> attr : attrs) {

				atributos.add(attr.getName());
			}

			Map<String, Object> params = new ObjectUtil<T>().mapAllAttributesFromObject(entidade, entidade, new StringBuilder(), new HashMap<String, Object>(), atributos, 0, true);

			List<Predicate> predicados = new ArrayList<Predicate>();

			for (Map.Entry<String, Object> param : params.entrySet()) {
				predicados.add(bossaQuery.addFilter(param.getKey(), param.getValue(), Constants.OPERATION_EQUAL));
			}

			bossaQuery.addQuery(bossaQuery.groupFilterAND(predicados.toArray(new Predicate[] {})));

			return this.findByFilterList(bossaQuery);

		} catch (Exception e) {

			throw e;
		}

	}

	/**
	 * Método usando por Classes de Facade, onde autowired um instancia do DAO. Este
	 * método passa a instancia da Classe BOSSAQuery
	 * 
	 * @param bossaQuery
	 * @return a primeira Entidade encontrada, ou nula
	 * @throws Exception
	 */
	public T findByFilter(BOSSAQuery<T> bossaQuery) throws Exception {
		try {
			return this.findByCriteria(bossaQuery);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Método usando por Classes de Facade, onde autowired um instancia do DAO. Este
	 * método passa a instancia da Classe BOSSAQuery
	 * 
	 * @param bossaQuery
	 * @return uma lista de Entidades
	 * @throws Exception
	 */
	public List<T> findByFilterList(BOSSAQuery<T> bossaQuery) throws Exception {
		try {

			// Order paths are resolved against the query root before the criteria query is built.
			Map<Path<Object>, Boolean> mapPathOrderBY = mountOrderBy(bossaQuery);

			return (List<T>) this.findByCriteriaList(bossaQuery, mapPathOrderBY);
		} catch (Exception e) {
			throw e;
		}
	}

	public List<T> findByFilterListInterval(BOSSAQuery<T> bossaQuery, int first, int pageSize) throws Exception {
		try {
			Map<Path<Object>, Boolean> mapPathOrderBY = mountOrderBy(bossaQuery);

			return (List<T>) this.findByCriteriaList(bossaQuery, mapPathOrderBY, first, pageSize);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Método usando por Classes de Facade, onde autowired um instancia do DAO. Este
	 * método passa a instancia da Classe BOSSAQuery
	 * 
	 * @param bossaQuery
	 * @return uma lista com o COUNT e a entidade de cada grupo
	 * @throws Exception
	 */
	public List<?> findByFilterListCOUNT(BOSSAQuery<T> bossaQuery) throws Exception {
		try {
			Map<Path<Object>, Boolean> mapPathOrderBY = mountOrderBy(bossaQuery);

			return this.findByCriteriaListCOUNT(bossaQuery, mapPathOrderBY);
		} catch (Exception e) {
			throw e;
		}
	}

	public List<?> findByFiltroListCOUNTInterval(BOSSAQuery<T> bossaQuery, int first, int pageSize) throws Exception {
		try {
			Map<Path<Object>, Boolean> mapPathOrderBY = mountOrderBy(bossaQuery);

			return this.findByCriteriaListCOUNTInterval(bossaQuery, mapPathOrderBY, first, pageSize);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Turns the attribute-name order map into paths and keeps insertion order; true means ASC and
	 * false means DESC, as read by createOrderBy.
	 */
	private Map<Path<Object>, Boolean> mountOrderBy(BOSSAQuery<T> bossaQuery) throws Exception {
		try {
			// LinkedHashMap mantém a ordem em que os ORDER BY foram informados
			Map<Path<Object>, Boolean> listPathOrderBY = new LinkedHashMap<Path<Object>, Boolean>();

			// loop pois podem ter vários oders BY
			for (Map.Entry<String, Boolean> filtroOrder : bossaQuery.getFiltroOrder().entrySet()) {
				Path<Object> pathOrder = JpaUtil.getPath(bossaQuery.getRoot(), filtroOrder.getKey());

				listPathOrderBY.put(pathOrder, filtroOrder.getValue());
			}

			return listPathOrderBY;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * @param bossaQuery
	 * @param mapPathOrderBY
	 * @return lista com o COUNT e a entidade, ou nula se não houver predicados
	 * @throws Exception
	 */
	private List<?> findByCriteriaListCOUNT(BOSSAQuery<T> bossaQuery, Map<Path<Object>, Boolean> mapPathOrderBY) throws Exception {

		// Returns null, not an empty list, when there are no predicates, so callers must check for
		// it.
		List<?> lista = null;

		try {
			CriteriaQuery<T> criteriaQuery = getCriteriaQuery(bossaQuery.getCriteriaBuilder());
			// Class.forName needs a binary class name. A nested class's canonical name is not one
			// and raises ClassNotFoundException, so the entity must be a top-level class.
			criteriaQuery.from(Class.forName(bossaQuery.getCanonicalName()));

			if (!JpaUtil.isEclipseLink(criteriaQuery))
				bossaQuery.getRoot().alias("generatedAlias0");
			// Each row is an Object[] holding the COUNT of the getCampoCOUNT field and the root
			// entity, grouped by getGroupsBy.
			criteriaQuery.multiselect(new Selection[] { bossaQuery.getCriteriaBuilder().count(bossaQuery.getRoot().get(bossaQuery.getCampoCOUNT())), bossaQuery.getRoot() });

			if (bossaQuery.getPredicates().size() > 0) {
				criteriaQuery.where(bossaQuery.getPredicates().toArray(new Predicate[] {}));

				createGroupBy(criteriaQuery, bossaQuery.getRoot(), bossaQuery);
				createOrderBy(bossaQuery.getCriteriaBuilder(), criteriaQuery, mapPathOrderBY);

				Query query = getEntityManager().createQuery(criteriaQuery);

				lista = query.getResultList();
			}
		} catch (Exception e) {
			throw e;
		}

		return lista;

	}

	/**
	 * @param bossaQuery
	 * @param mapPathOrderBY
	 * @param first
	 * @param pageSize
	 * @return lista com o COUNT e a entidade, ou nula se não houver predicados
	 * @throws Exception
	 */
	private List<?> findByCriteriaListCOUNTInterval(BOSSAQuery<T> bossaQuery, Map<Path<Object>, Boolean> mapPathOrderBY, int first, int pageSize) throws Exception {

		List<?> lista = null;

		try {
			CriteriaQuery<T> criteriaQuery = getCriteriaQuery(bossaQuery.getCriteriaBuilder());
			criteriaQuery.from(Class.forName(bossaQuery.getCanonicalName()));

			if (!JpaUtil.isEclipseLink(criteriaQuery))
				bossaQuery.getRoot().alias("generatedAlias0");

			criteriaQuery.multiselect(new Selection[] { bossaQuery.getCriteriaBuilder().count(bossaQuery.getRoot().get(bossaQuery.getCampoCOUNT())), bossaQuery.getRoot() });

			if (bossaQuery.getPredicates().size() > 0) {
				criteriaQuery.where(bossaQuery.getPredicates().toArray(new Predicate[] {}));

				createGroupBy(criteriaQuery, bossaQuery.getRoot(), bossaQuery);
				createOrderBy(bossaQuery.getCriteriaBuilder(), criteriaQuery, mapPathOrderBY);

				Query query = getEntityManager().createQuery(criteriaQuery);
				if (first == 0) {
					query.setFirstResult(0);
				} else {
					query.setFirstResult((first - 1));
				}

				// Unlike the other paged queries, a pageSize of 0 or less leaves the result
				// unlimited here.
				if (pageSize > 0) {
					query.setMaxResults(pageSize);
				}

				lista = query.getResultList();
			}
		} catch (Exception e) {
			throw e;
		}

		return lista;

	}

	/**
	 * @param bossaQuery
	 * @param mapPathOrderBY
	 * @return lista de entidades
	 * @throws Exception
	 */
	private List<?> findByCriteriaList(BOSSAQuery<T> bossaQuery, Map<Path<Object>, Boolean> mapPathOrderBY) throws Exception {

		List<?> lista = null;

		try {

			CriteriaBuilder cb = bossaQuery.getCriteriaBuilder();

			CriteriaQuery<T> criteriaQuery = getCriteriaQuery(cb);
			criteriaQuery.from(Class.forName(bossaQuery.getCanonicalName()));

			// getDistinct must not be null. With distinct set and a field list given, rows hold
			// those field values instead of entities.
			if (bossaQuery.getDistinct().equals(Boolean.TRUE)) {
				createDistinct(criteriaQuery, bossaQuery.getRoot(), bossaQuery);
			} else {
				criteriaQuery.select(bossaQuery.getRoot());
			}

			if (!JpaUtil.isEclipseLink(criteriaQuery))
				bossaQuery.getRoot().alias("generatedAlias0");

			// An empty predicate array removes all restrictions, so this returns every row, unlike
			// findByCriteria and the COUNT queries.
			criteriaQuery.where(bossaQuery.getPredicates().toArray(new Predicate[] {}));

			createOrderBy(cb, criteriaQuery, mapPathOrderBY);

			Query query = getEntityManager().createQuery(criteriaQuery);

			lista = query.getResultList();

		} catch (Exception e) {
			throw e;
		}

		return lista;

	}

	/**
	 * @param bossaQuery
	 * @param mapPathOrderBY
	 * @param first
	 * @param pageSize
	 * @return lista de entidades
	 * @throws Exception
	 */
	private List<?> findByCriteriaList(BOSSAQuery<T> bossaQuery, Map<Path<Object>, Boolean> mapPathOrderBY, int first, int pageSize) throws Exception {

		List<?> lista = null;
		try {
			CriteriaBuilder cb = bossaQuery.getCriteriaBuilder();

			CriteriaQuery<T> criteriaQuery = getCriteriaQuery(cb);
			criteriaQuery.from(Class.forName(bossaQuery.getCanonicalName()));

			if (!JpaUtil.isEclipseLink(criteriaQuery))
				bossaQuery.getRoot().alias("generatedAlias0");

			criteriaQuery.select(bossaQuery.getRoot());

			criteriaQuery.where(bossaQuery.getPredicates().toArray(new Predicate[] {}));

			createOrderBy(cb, criteriaQuery, mapPathOrderBY);

			Query query = getEntityManager().createQuery(criteriaQuery);
			if (first == 0) {
				query.setFirstResult(0);
			} else {
				query.setFirstResult((first - 1));
			}

			// pageSize is applied as given; JPA rejects a negative value.
			query.setMaxResults(pageSize);

			lista = query.getResultList();

		} catch (Exception e) {
			throw e;
		}

		return lista;

	}

	/**
	 * Método usando por Classes de Facade, onde autowired um instancia do DAO. Este
	 * método passa a instancia da Classe BOSSAQuery
	 * 
	 * @param bossaQuery
	 * @return a primeira Entidade encontrada, ou nula
	 * @throws Exception
	 */
	private T findByCriteria(BOSSAQuery<T> bossaQuery) throws Exception {
		List<?> lista = null;

		try {
			CriteriaQuery<T> criteriaQuery = getCriteriaQuery(bossaQuery.getCriteriaBuilder());
			criteriaQuery.from(Class.forName(bossaQuery.getCanonicalName()));
			if (!JpaUtil.isEclipseLink(criteriaQuery))
				bossaQuery.getRoot().alias("generatedAlias0");

			if (bossaQuery.getPredicates().size() > 0) {
				criteriaQuery.select(bossaQuery.getRoot());
				criteriaQuery.where(bossaQuery.getPredicates().toArray(new Predicate[] {}));

				Query query = getEntityManager().createQuery(criteriaQuery);
				// A maxResult of 0 means no limit.
				if (bossaQuery.getMaxResult() != 0) {
					query.setMaxResults(bossaQuery.getMaxResult());
				}

				lista = query.getResultList();

				// No ORDER BY is set, so which match comes first is left to the database. Null is
				// returned when nothing matches or there are no predicates.
				if (!lista.isEmpty()) {
					return (T) lista.get(0);
				}
			}
		} catch (Exception e) {
			throw e;
		}

		return null;

	}

	/**
	 * Método que adiciona GROUP BY. Adiciona se existir na expressão de filtro - na
	 * classe BOSSAQuery na propriedade GROUP BY
	 * 
	 * @param criteriaQuery
	 * @param root
	 * @param bossaQuery
	 * @throws Exception
	 */
	private void createGroupBy(CriteriaQuery<?> criteriaQuery, Root<?> root, BOSSAQuery<T> bossaQuery) throws Exception {
		try {
			List<Expression<T>> listaExpres = new ArrayList<Expression<T>>();

			// Group fields are single attribute names on the root, read with root.get, not dotted
			// paths. getGroupsBy must not be null.
			for (String groupBy : bossaQuery.getGroupsBy()) {
				listaExpres.add(root.get(groupBy));
			}

			if (!bossaQuery.getGroupsBy().isEmpty()) {
				criteriaQuery.groupBy(listaExpres.toArray(new Expression[listaExpres.size()]));
			}

		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Método que adiciona DISTINCT. Adiciona se existir na expressão de filtro - na
	 * classe BOSSAQuery na propriedade DISTINCT
	 * 
	 * @param criteriaQuery
	 * @param root
	 * @param bossaQuery
	 * @throws Exception
	 */
	private void createDistinct(CriteriaQuery<?> criteriaQuery, Root<?> root, BOSSAQuery<T> bossaQuery) throws Exception {
		try {
			// A null field list leaves the selection untouched.
			if (bossaQuery.getListDistincts() != null) {
				List<Selection<?>> selecoes = new ArrayList<Selection<?>>();
				for (String campoDistinct : bossaQuery.getListDistincts()) {
					selecoes.add(root.get(campoDistinct));
				}
				criteriaQuery.multiselect(selecoes).distinct(bossaQuery.getDistinct());
			}

		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Método que adiciona ORDER BY. Adiciona se existir na expressão de filtro - na
	 * classe BOSSAQuery na propriedade ORDER BY
	 * 
	 * @param cb
	 * @param criteriaQuery
	 * @param mapPathOrderBY
	 * @throws Exception
	 */
	private void createOrderBy(CriteriaBuilder cb, CriteriaQuery<?> criteriaQuery, Map<Path<Object>, Boolean> mapPathOrderBY) throws Exception {

		try {

			List<Order> orders = new ArrayList<Order>();

			// busca o atributo e verifica a condição do ORDER BY: true é ASC, false é DESC
			for (Map.Entry<Path<Object>, Boolean> filtroOrder : mapPathOrderBY.entrySet()) {
				// A null direction throws NullPointerException on unboxing.
				if (filtroOrder.getValue()) {
					orders.add(cb.asc(filtroOrder.getKey()));
				} else {
					orders.add(cb.desc(filtroOrder.getKey()));
				}

			}

			// With no order entries, any earlier ordering on the query is left as it is.
			if (!orders.isEmpty()) {
				criteriaQuery.orderBy(orders);
			}

		} catch (Exception e) {
			throw e;
		}

	}

	private Long findByCriteriaCOUNT(BOSSAQuery<T> bossaQuery) throws Exception {
		Long totalCriteriaCount = 0l;
		try {
			CriteriaBuilder cb = bossaQuery.getCriteriaBuilder();

			CriteriaQuery<T> criteriaQuery = getCriteriaQuery(cb);
			// Without predicates no count query runs and the total stays 0.
			if (bossaQuery.getPredicates().size() > 0) {
				criteriaQuery.select(bossaQuery.getRoot());
				criteriaQuery.where(bossaQuery.getPredicates().toArray(new Predicate[] {}));

				totalCriteriaCount = getTotalCriteriaCount(criteriaQuery);
			}

		} catch (Exception e) {
			throw e;
		}
		return totalCriteriaCount;
	}

	private Long getTotalCriteriaCount(CriteriaQuery<?> criteriaQuery) throws Exception {

		try {
			return JpaUtil.count(getEntityManager(), criteriaQuery);
		} catch (Exception e) {
			throw e;
		}
	}

	protected CriteriaQuery<T> getCriteriaQuery(CriteriaBuilder criteriaBuilder) {
		try {
			// createQuery() without a type gives CriteriaQuery<Object>; the raw cast lets the same
			// query serve entity selects and multiselects.
			return (CriteriaQuery) criteriaBuilder.createQuery();
		} catch (Exception e) {
			throw e;
		}
	}

	public EntityManager getEntityManager() {
		return entityManager;
	}

	protected void setEntityManager(EntityManager entityManager) {
		this.entityManager = entityManager;
	}

}
