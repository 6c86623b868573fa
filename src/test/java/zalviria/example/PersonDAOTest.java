/*
 * Checks each PersonDAO job against three fixed rows: Ana, born 1990-01-15 in Lisboa; Bruno,
 * 1985-06-30 in Porto; and Carla, 2000-12-25 in Lisboa, the two Lisboa people sharing one City.
 * The factory is opened once for the class, while each test gets a fresh EntityManager and DAO,
 * saves the rows in an open transaction and flushes them so that queries see them. Rollback after
 * each test discards everything, so no test may commit and each one starts from the same three
 * rows. Helpers build single-filter queries and name queries and turn results into printable
 * names.
 */
package zalviria.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static zalviria.example.Example.date;
import static zalviria.example.Example.rows;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import zalviria.constants.Constants;
import zalviria.model.persistence.query.BOSSAQuery;
import zalviria.util.ObjectUtil;

/**
 * The jobs of Back end through the example's PersonDAO, against MariaDB. Each
 * test saves its rows in a transaction that is rolled back after it.
 */
public class PersonDAOTest {

   /**
    * Shared by every test and closed only after the last one.
    */
   private static EntityManagerFactory factory;
   private EntityManager entityManager;
   private PersonDAO dao;
   private Person ana;
   private Person bruno;
   private Person carla;

   @BeforeClass
   public static void open() {
      factory = Persistence.createEntityManagerFactory("backend");
   }

   @AfterClass
   public static void close() {
      factory.close();
   }

   @Before
   public void save() throws Exception {
      entityManager = factory.createEntityManager();
      dao = new PersonDAO(entityManager);
      City lisboa = new City("Lisboa");
      ana = new Person("Ana", date("1990-01-15"), lisboa);
      bruno = new Person("Bruno", date("1985-06-30"), new City("Porto"));
      carla = new Person("Carla", date("2000-12-25"), lisboa);
      entityManager.getTransaction().begin();
      dao.saveEntities(Arrays.asList(ana, bruno, carla));
      // Flush writes the inserts inside the still-open transaction, so finders and native SQL see
      // the rows and ids are set, yet rollback can still undo them.
      entityManager.flush();
   }

   @After
   public void rollback() {
      // Needs the transaction begun in save() to be still active; a test that committed would make
      // this call fail.
      entityManager.getTransaction().rollback();
      entityManager.close();
   }

   /**
    * String.valueOf calls toString, so a Person shows as its name and a City as its name.
    */
   private static List<String> names(List<?> people) {
      return people.stream().map(String::valueOf).collect(Collectors.toList());
   }

   private List<String> filter(String attribute, Object value, int operation) throws Exception {
      BOSSAQuery<Person> query = dao.query();
      query.addQuery(query.addFilter(attribute, value, operation));
      return names(dao.findByFilterList(query));
   }

   /**
    * Unlike dao.query(), this sets no DAO and no base entity; the named query supplies the entity.
    */
   private static BOSSAQuery<Person> named(Object value, int operation) throws Exception {
      BOSSAQuery<Person> query = new BOSSAQuery<Person>();
      query.addNamedQuery("Person.byName");
      query.addFilterNamedQuery("name", value, operation);
      return query;
   }

   @Test
   public void saveAndSaveEntitiesWrite() throws Exception {
      // The three setup rows plus Dina, Eva and Filipe give 6; clear makes getEntity read from the
      // database instead of the context.
      Person dina = dao.save(new Person("Dina", null, null));
      dao.saveEntities(Arrays.asList(new Person("Eva", null, null), new Person("Filipe", null, null)));
      entityManager.clear();
      assertEquals(Long.valueOf(6), dao.getEntitiesCOUNT(Person.class));
      assertEquals("Dina", dao.getEntity(dina.getId()).getName());
   }

   @Test
   public void updateMergesADetachedEntity() throws Exception {
      // Clearing detaches ana, so update must merge a detached copy; the reload after flush and
      // clear shows the new name reached the row.
      entityManager.clear();
      ana.setName("Ana Maria");
      dao.update(ana);
      entityManager.flush();
      entityManager.clear();
      assertEquals("Ana Maria", dao.getEntity(ana.getId()).getName());
      // A never-saved person passed to update comes back with an id, so update inserts new
      // entities as well.
      assertNotNull(dao.update(new Person("Dina", null, null)).getId());
   }

   @Test
   public void deleteAndDeleteEntitiesRemove() throws Exception {
      // All three people are detached before removal, and the count of 0 shows that delete and
      // deleteEntities still remove their rows.
      entityManager.clear();
      dao.delete(ana);
      dao.deleteEntities(Arrays.asList(bruno, carla));
      assertEquals(Long.valueOf(0), dao.getEntitiesCOUNT(Person.class));
   }

   @Test
   public void getEntitiesListsAll() throws Exception {
      assertEquals(Arrays.asList("Ana", "Bruno", "Carla"), names(dao.getEntities(Person.class)));
   }

   @Test
   public void getEntitiesOrdersByEachItemAndRefusesOthers() throws Exception {
      // Ordering by city and then name descending puts Lisboa's Carla and Ana before Porto's
      // Bruno; an item carrying a semicolon is refused with IllegalArgumentException instead of
      // reaching the query.
      assertEquals(Arrays.asList("Carla", "Ana", "Bruno"), names(dao.getEntities(Person.class, Arrays.asList("city", "name DESC"))));
      assertThrows(IllegalArgumentException.class, () -> dao.getEntities(Person.class, Arrays.asList("name; DROP TABLE Person")));
   }

   @Test
   public void getEntitiesPagesFromOneAndFromZero() throws Exception {
      // The first argument is a 1-based row position: 2 with size 2 starts at Bruno and takes
      // Bruno and Carla, while 0 is treated as the first row.
      assertEquals(Arrays.asList("Bruno", "Carla"), names(dao.getEntities(Person.class, 2, 2)));
      assertEquals(Arrays.asList("Ana"), names(dao.getEntities(Person.class, 0, 1)));
   }

   @Test
   public void getEntitiesCOUNTCounts() throws Exception {
      assertEquals(Long.valueOf(3), dao.getEntitiesCOUNT(Person.class));
   }

   @Test
   public void getEntityFindsByPrimaryKey() throws Exception {
      entityManager.clear();
      assertEquals("Bruno", dao.getEntity(bruno.getId()).getName());
      // An unknown key gives null, not an exception.
      assertNull(dao.getEntity(-1L));
   }

   @Test
   public void namedQueryFinders() throws Exception {
      // Person.byName with 'r' wrapped on both sides matches Bruno and Carla in id order. The
      // single finder takes Bruno, max 1 keeps Bruno, and position 2 with size 1 gives Carla; a
      // pattern with no match makes findByNamedQuery return null.
      BOSSAQuery<Person> query = named("r", Constants.OPERATION_LIKE_WILDCARD_BOTH);
      assertEquals(Arrays.asList("Bruno", "Carla"), names(dao.findByNamedQueryList(query)));
      assertEquals("Bruno", dao.findByNamedQuery(query).getName());
      assertEquals(Arrays.asList("Bruno"), names(dao.findByNamedQueryListMaxResults(query, 1)));
      assertEquals(Arrays.asList("Carla"), names(dao.findIntervalForNamedQueryList(query, 2, 1)));
      assertNull(dao.findByNamedQuery(named("x", Constants.OPERATION_LIKE_WILDCARD_BOTH)));
   }

   @Test
   public void namedQueryWildcardsByOperation() throws Exception {
      // A left wildcard means names ending in the value and a right wildcard means names starting
      // with it. The test expects 'b' to match Bruno, so the comparison ignores case here, and
      // EQUAL adds no wildcard, so 'An' matches nobody.
      assertEquals(Arrays.asList("Ana", "Carla"), names(dao.findByNamedQueryList(named("a", Constants.OPERATION_LIKE_WILDCARD_LEFT))));
      assertEquals(Arrays.asList("Bruno"), names(dao.findByNamedQueryList(named("b", Constants.OPERATION_LIKE_WILDCARD_RIGHT))));
      assertEquals(Arrays.asList(), names(dao.findByNamedQueryList(named("An", Constants.OPERATION_EQUAL))));
   }

   @Test
   public void nativeQueryReturnsRows() throws Exception {
      // Each native row is an Object[] of the selected columns, in id order.
      assertEquals(Arrays.asList("[Ana, 1990-01-15]", "[Bruno, 1985-06-30]", "[Carla, 2000-12-25]"),
            rows(dao.findByNativeQueryList("SELECT name, birth FROM Person ORDER BY id")));
   }

   @Test
   public void findByFilterListGroupsAndOrders() throws Exception {
      BOSSAQuery<Person> query = dao.query();
      // Porto OR (Lisboa AND name starting with C) keeps Bruno and Carla but not Ana; name
      // descending then yields Carla, Bruno.
      query.addQuery(query.groupFilterOR(query.addFilter("city.name", "Porto", Constants.OPERATION_EQUAL),
            query.groupFilterAND(query.addFilter("city.name", "Lisboa", Constants.OPERATION_EQUAL),
                  query.addFilter("name", "C", Constants.OPERATION_LIKE_WILDCARD_RIGHT))));
      query.addOrderBy("name", false);
      assertEquals(Arrays.asList("Carla", "Bruno"), names(dao.findByFilterList(query)));
   }

   @Test
   public void filterOperations() throws Exception {
      // Each line checks one operation on name. IN and NOT_IN accept a single value or an array,
      // and the ordering operations compare alphabetically, so greater than Bruno gives Carla and
      // less or equal gives Ana and Bruno.
      assertEquals(Arrays.asList("Bruno", "Carla"), filter("name", "r", Constants.OPERATION_LIKE_WILDCARD_BOTH));
      assertEquals(Arrays.asList("Ana", "Carla"), filter("name", "a", Constants.OPERATION_LIKE_WILDCARD_LEFT));
      assertEquals(Arrays.asList("Ana"), filter("name", "Ana", Constants.OPERATION_EQUAL));
      assertEquals(Arrays.asList("Ana"), filter("name", "Ana", Constants.OPERATION_IN));
      assertEquals(Arrays.asList("Ana", "Bruno"), filter("name", new String[] { "Ana", "Bruno" }, Constants.OPERATION_IN));
      assertEquals(Arrays.asList("Bruno", "Carla"), filter("name", "Ana", Constants.OPERATION_NOT_IN));
      assertEquals(Arrays.asList("Carla"), filter("name", new String[] { "Ana", "Bruno" }, Constants.OPERATION_NOT_IN));
      assertEquals(Arrays.asList("Carla"), filter("name", "Bruno", Constants.OPERATION_GREATER_THAN));
      assertEquals(Arrays.asList("Ana"), filter("name", "Bruno", Constants.OPERATION_LESS_THAN));
      assertEquals(Arrays.asList("Bruno", "Carla"), filter("name", "Bruno", Constants.OPERATION_GREATER_EQUAL_THAN));
      assertEquals(Arrays.asList("Ana", "Bruno"), filter("name", "Bruno", Constants.OPERATION_LESS_EQUAL_THAN));
   }

   @Test
   public void dateFilterOperations() throws Exception {
      // A text value is compared in dd/MM/yyyy form, and EQUAL text includes the midnight time.
      // BETWEEN takes a two-date array with both ends included, so Ana and Carla, who sit on the
      // bounds, both match.
      assertEquals(Arrays.asList("Carla"), filter("birth", "25/12/2000", Constants.OPERATION_LIKE_WILDCARD_BOTH));
      assertEquals(Arrays.asList("Carla"), filter("birth", "25/12/2000 12:00:00 am", Constants.OPERATION_EQUAL));
      assertEquals(Arrays.asList("Ana", "Carla"), filter("birth", new Date[] { date("1990-01-15"), date("2000-12-25") }, Constants.OPERATION_BETWEEN));
      assertEquals(Arrays.asList("Carla"), filter("birth", date("1990-01-15"), Constants.OPERATION_GREATER_THAN));
      assertEquals(Arrays.asList("Bruno"), filter("birth", date("1990-01-15"), Constants.OPERATION_LESS_THAN));
      assertEquals(Arrays.asList("Ana", "Carla"), filter("birth", date("1990-01-15"), Constants.OPERATION_GREATER_EQUAL_THAN));
      assertEquals(Arrays.asList("Ana", "Bruno"), filter("birth", date("1990-01-15"), Constants.OPERATION_LESS_EQUAL_THAN));
   }

   @Test
   public void findByFilterListDistinctValues() throws Exception {
      BOSSAQuery<Person> query = dao.query();
      // One distinct attribute returns the distinct cities themselves. Adding a second makes each
      // row an Object[] of city and name, one per person, here ordered by name ascending.
      query.addDistinct("city");
      assertEquals(Arrays.asList("Lisboa", "Porto"), names(dao.findByFilterList(query)));
      query.addDistinct("name");
      query.addOrderBy("name", true);
      assertEquals(Arrays.asList("[Lisboa, Ana]", "[Porto, Bruno]", "[Lisboa, Carla]"), rows(dao.findByFilterList(query)));
   }

   @Test
   public void findByFilterFirstOrNull() throws Exception {
      BOSSAQuery<Person> query = dao.query();
      // With no filter added, findByFilter returns null rather than the first of all rows.
      assertNull(dao.findByFilter(query));
      query.addQuery(query.addFilter("city.name", "Lisboa", Constants.OPERATION_EQUAL));
      query.adicionarMaxResult(1);
      assertEquals("Ana", dao.findByFilter(query).getName());
      // A second addQuery narrows the first: Bruno is not in Lisboa, so nothing matches and null
      // comes back.
      query.addQuery(query.addFilter("name", "Bruno", Constants.OPERATION_EQUAL));
      assertNull(dao.findByFilter(query));
   }

   @Test
   public void findByFilterListIntervalPages() throws Exception {
      BOSSAQuery<Person> query = dao.query();
      // An empty value with wildcards on both sides matches every name, which gives the query a
      // restriction while keeping all three rows.
      query.addQuery(query.addFilter("name", "", Constants.OPERATION_LIKE_WILDCARD_BOTH));
      query.addOrderBy("name", true);
      assertEquals(Arrays.asList("Bruno", "Carla"), names(dao.findByFilterListInterval(query, 2, 2)));
      assertEquals(Arrays.asList("Ana"), names(dao.findByFilterListInterval(query, 0, 1)));
   }

   @Test
   public void findByFilterCOUNTCounts() throws Exception {
      BOSSAQuery<Person> query = dao.query();
      // With no restriction the count is 0, not 3; running the list finder between the two counts
      // leaves the count at 2.
      assertEquals(Long.valueOf(0), dao.findByFilterCOUNT(query));
      query.addQuery(query.addFilter("city.name", "Lisboa", Constants.OPERATION_EQUAL));
      assertEquals(Long.valueOf(2), dao.findByFilterCOUNT(query));
      dao.findByFilterList(query);
      assertEquals(Long.valueOf(2), dao.findByFilterCOUNT(query));
   }

   @Test
   public void groupedCountOneRowAGroup() throws Exception {
      BOSSAQuery<Person> query = dao.query();
      query.setCampoCOUNT("id");
      query.addGroupBy("city");
      // Without a restriction the grouped count returns null; the empty LIKE added next supplies
      // one.
      assertNull(dao.findByFilterListCOUNT(query));
      query.addQuery(query.addFilter("name", "", Constants.OPERATION_LIKE_WILDCARD_BOTH));
      // One row per city with the count first, Lisboa's two people and then Porto's one; position
      // 2 with size 1 keeps only the second group.
      assertEquals(Arrays.asList("[2, Ana]", "[1, Bruno]"), rows(dao.findByFilterListCOUNT(query)));
      assertEquals(Arrays.asList("[1, Bruno]"), rows(dao.findByFiltroListCOUNTInterval(query, 2, 1)));
   }

   @Test
   public void findByEntityListFiltersOnTheExample() throws Exception {
      // Only the example's non-null fields filter: a name alone finds Bruno, and an unsaved City
      // named Lisboa matches by name, not by id.
      assertEquals(Arrays.asList("Bruno"), names(dao.findByEntityList(new Person("Bruno", null, null))));
      assertEquals(Arrays.asList("Ana", "Carla"), names(dao.findByEntityList(new Person(null, null, new City("Lisboa")))));
      // Giving the managed Lisboa a new Country, which is saved by cascade at flush, and Bruno as
      // mayor must not change which people match.
      City lisboa = ana.getCity();
      lisboa.setCountry(new Country("Portugal"));
      lisboa.setMayor(bruno);
      entityManager.flush();
      assertEquals(Arrays.asList("Ana", "Carla"), names(dao.findByEntityList(new Person(null, null, lisboa))));
   }

   /**
    * City links back to its people and to a mayor, so the walk can loop; the timeout fails the
    * test if the walk does not end. Forty repeats of one attribute must still yield one entry for
    * name and two for city.
    */
   @Test(timeout = 10000)
   public void mapAllAttributesFromObjectVisitsEachAttributeOnce() throws Exception {
      ObjectUtil<Person> util = new ObjectUtil<Person>();
      assertEquals(1, util.mapAllAttributesFromObject(ana, ana, new StringBuilder(), new HashMap<String, Object>(), Collections.nCopies(40, "name"), 0, true).size());
      assertEquals(2, util.mapAllAttributesFromObject(ana, ana, new StringBuilder(), new HashMap<String, Object>(), Collections.nCopies(40, "city"), 0, true).size());
   }

   @Test
   public void canonicalNameFromASubclassOfTheDAO() throws Exception {
      // The empty braces make an anonymous subclass of PersonDAO; the name found is still
      // Person's.
      assertEquals(Person.class.getName(), ObjectUtil.getCanonicalNameForTypeGenerics(new PersonDAO(entityManager) {}.getClass()));
   }

}
